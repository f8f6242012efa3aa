/*
 * Bridges React Native calls to the Zendesk support SDK. It fetches articles through the help
 * center provider, opens article and help center screens on the current activity, and sets the
 * identity on the shared Zendesk instance. Both screens are configured with the contact-us button
 * hidden.
 */
package com.mellador.zendesk

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.mellador.specs.NativeZendeskSpec

import zendesk.core.AnonymousIdentity
import zendesk.core.JwtIdentity
import zendesk.core.Zendesk
import zendesk.support.Support
import zendesk.support.guide.HelpCenterActivity
import zendesk.support.guide.HelpCenterConfiguration
import zendesk.support.guide.ViewArticleActivity

class ZendeskModule(reactContext: ReactApplicationContext) : NativeZendeskSpec(reactContext) {

  companion object {
    const val NAME = "ZendeskModule"
  }

  override fun getArticleNameById(
    articleId: String,
    promise: Promise
  ) {
    val provider = Support.INSTANCE.provider()?.helpCenterProvider()
    provider?.let {
      // articleId must be numeric, or toLong throws before any request is made; ArticleCallback
      // later settles the promise.
      provider.getArticle(articleId.toLong(), ArticleCallback(articleId, promise))
    } ?: promise.reject("provider_unavailable", "Support provider is not available")

  }

  override fun gotoArticleDetail(articleId: String) {
    val articleConfiguration = ViewArticleActivity.builder().withContactUsButtonVisible(false).config()
    // currentActivity!! throws if no activity is attached when this is called.
    ViewArticleActivity.builder(articleId.toLong()).show(currentActivity!!, articleConfiguration)
  }

  override fun gotoHelpCenter(options: ReadableMap) {
    val articleConfiguration =
      ViewArticleActivity.builder().withContactUsButtonVisible(false).config()
    val helpCenterConfiguration: HelpCenterConfiguration.Builder = HelpCenterActivity.builder()
      .withShowConversationsMenuButton(false)
      .withContactUsButtonVisible(false)

    // Missing keys fall back to type "default" and an empty id list, so neither filter below is
    // applied.
    val type: String?  = if (options.hasKey("type")) options.getString("type") else "default"
    val idsArr: ReadableArray?  = if (options.hasKey("ids")) options.getArray("ids") else JavaOnlyArray()
    var ids = ArrayList<Long>()

    // Ids arrive as strings, so "360" becomes 360L, and a non-numeric entry throws.
    for(i in 0 until (idsArr!!.size())){
      var id = idsArr.getString(i)
      ids.add(id!!.toLong())
    }


    if (type == "section") {
      helpCenterConfiguration.withArticlesForSectionIds(ids);
    } else if (type == "category") {
      helpCenterConfiguration.withArticlesForCategoryIds(ids);
    }

    helpCenterConfiguration.show(currentActivity!!, articleConfiguration)
  }

  override fun setAnonymousIdentity(email: String, name: String) {
    Zendesk.INSTANCE.setIdentity(
      AnonymousIdentity.Builder().withNameIdentifier(name) // Name
        .withEmailIdentifier(email) // Email
        .build()
    )
  }

  override fun setIdentity(token: String) {
    Zendesk.INSTANCE.setIdentity(JwtIdentity(token))
  }

}

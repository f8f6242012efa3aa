/*
 * Adapts a Zendesk article lookup to a React Native promise. Success resolves a map of title, body
 * and the requested id, and any error rejects it.
 */
package com.mellador.zendesk

import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap

import zendesk.support.Article

internal class ArticleCallback(
  private val articleId: String,
  private val promise: Promise,
) : ZendeskCallback<Article>() {
  override fun onSuccess(article: Article) {
    val reponse: WritableMap = Arguments.createMap()
    reponse.putString("title",article.title)
    // The id comes from the caller's string, not from the fetched article.
    reponse.putString("id",articleId)
    reponse.putString("body",  article.body)
    promise.resolve(reponse)
  }

  override fun onError(errorResponse: ErrorResponse) {
    promise.reject("get article names error", "-1")
  }
}

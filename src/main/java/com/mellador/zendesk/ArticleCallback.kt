package com.mellador.zendesk

import Nk.a_2
import Nk.f

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap

import zendesk.support.Article

internal class ArticleCallback(
  private val articleId: String,
  private val promise: Promise,
) : f<Article>() {
  /**
   * Answers with the requested id rather than one read from the article.
   */
  override fun onSuccess(article: Article) {
    val reponse: WritableMap = Arguments.createMap()
    reponse.putString("title",article.title)
    reponse.putString("id",articleId)
    reponse.putString("body",  article.body)
    promise.resolve(reponse)
  }

  override fun onError(errorResponse: a_2) {
    // The details in errorResponse are dropped. The message is always "-1".
    promise.reject("get article names error", "-1")
  }
}

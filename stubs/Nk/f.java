// Stand-in for Zendesk's ZendeskCallback (com.zendesk:core), under the short name the code imports.
package Nk;

public abstract class f<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(a_2 errorResponse);
}

package ai.belmetor.apm.di

import ai.belmetor.apm.handler.fragment.FragmentSpansHandler

/** The current fragment spans handler, looked up on each call. */
class FragmentEventsProvider : DependencyProvider<FragmentSpansHandler?> {
    override fun invoke(): FragmentSpansHandler? = ServiceLocator.getFragmentHandler()
}

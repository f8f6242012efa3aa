package app.events2;

public final class FilterFlow implements nn.f {
    public final nn.f upstream;
    public final ForegroundEventCollector stream;

    public FilterFlow(nn.y upstream, ForegroundEventCollector couldBePredicate) {
        this.upstream = upstream;
        this.stream = couldBePredicate;
    }

    @Override
    public final Object a(nn.g collector, El.e continuation) {
        // Each collector is wrapped in a SamplingFilter holding the stored
        // ForegroundEventCollector.
        Object result = this.upstream.a(new SamplingFilter(collector, this.stream), continuation);
        return result == Fl.b_2.f() ? result : zl.M_2.a;
    }
}

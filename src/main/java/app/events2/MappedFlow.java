package app.events2;

public final class MappedFlow implements nn.f {
    public final nn.f upstream;

    public MappedFlow(nn.z_2 stateFlow) {
        this.upstream = stateFlow;
    }

    @Override
    public final Object a(nn.g collector, El.e continuation) {
        // Each collector is wrapped in a NonEmptyStringFilter before upstream collection starts.
        Object result = this.upstream.a(new NonEmptyStringFilter(collector), continuation);
        return result == Fl.b_2.f() ? result : zl.M_2.a;
    }
}

package app.events2;

public final class FlowWrapperE implements nn.f {
    public final nn.f upstream;

    public FlowWrapperE(nn.z_2 stateFlow) {
        this.upstream = stateFlow;
    }

    @Override
    public final Object a(nn.g collector, El.e continuation) {
        // Each collector is wrapped in a PayloadMapper before upstream collection.
        Object a = this.upstream.a(new PayloadMapper(collector), continuation);
        return a == Fl.b_2.f() ? a : zl.M_2.a;
    }
}

package app.events2;

public final class TtsFlow implements nn.f {
    public final nn.f upstream;
    public final TtsController controller;

    public TtsFlow(nn.f upstream, TtsController ttsController) {
        this.upstream = upstream;
        this.controller = ttsController;
    }

    @Override
    public final Object a(nn.g collector, El.e continuation) {
        // Each collector is wrapped in a FilteringCollector bound to the controller.
        Object collect = this.upstream.a(new FilteringCollector(collector, this.controller), continuation);
        return collect == Fl.b_2.f() ? collect : zl.M_2.a;
    }
}

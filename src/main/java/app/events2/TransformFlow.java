package app.events2;

public final class TransformFlow implements nn.f {
    public final nn.f stream;
    public final EventPipeline2 transform;

    public TransformFlow(nn.y stream, EventPipeline2 transform) {
        this.stream = stream;
        this.transform = transform;
    }

    @Override
    public final Object a(nn.g collector, El.e continuation) {
        // Each collector is wrapped in an EventApiActivityCollector that carries the transform.
        Object result = this.stream.a(new EventApiActivityCollector(collector, this.transform), continuation);
        return result == Fl.b_2.f() ? result : zl.M_2.a;
    }
}

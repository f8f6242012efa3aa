package app.events2;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public final class TtsController implements NsdPlugin {
    public TextToSpeech tts;
    public final Context context;
    public final nn.f stateFlow;

    public TtsController(Context context) {
        this.context = context;
        this.stateFlow = nn.h.f(new TtsInitializer(this, null));
    }

    @Override
    public final void start() {
        // The state flow is wrapped in TtsFlow, then TtsEventFlow, then TtsSpeechFlow, in that
        // order, and tied to CoroutineScopes.mainScope.
        nn.f stateFlow = this.stateFlow;
        TtsFlow ttsFlow = new TtsFlow(stateFlow, this);
        TtsEventFlow eventFlow = new TtsEventFlow(ttsFlow);
        nn.h.J(nn.h.O(new TtsSpeechFlow(eventFlow, this), new TtsCollectAction(null)), CoroutineScopes.mainScope);
    }
}

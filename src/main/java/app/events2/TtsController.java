/*
 * NsdPlugin for text-to-speech. Its callbackFlow, built around a TtsInitializer, does nothing
 * until collected. start chains TtsFlow, TtsEventFlow and TtsSpeechFlow, adds TtsCollectAction and
 * launches collection on CoroutineScopes.mainScope. Each call to start launches another
 * collection.
 */
package app.events2;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

public final class TtsController implements NsdPlugin {
    public TextToSpeech tts;
    public final Context context;
    public final Flow stateFlow;

    public TtsController(Context context) {
        this.context = context;
        this.stateFlow = FlowKt.callbackFlow(new TtsInitializer(this, null));
    }

    @Override
    public final void start() {
        Flow stateFlow = this.stateFlow;
        TtsFlow ttsFlow = new TtsFlow(stateFlow, this);
        TtsEventFlow eventFlow = new TtsEventFlow(ttsFlow);
        FlowKt.launchIn(FlowKt.onEach(new TtsSpeechFlow(eventFlow, this), new TtsCollectAction(null)), CoroutineScopes.mainScope);
    }
}

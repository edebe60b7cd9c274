/*
 * A process-wide singleton holding the application context. onGetNavigationText creates the engine
 * on first use; text that arrives before onInit is queued, then spoken once the engine succeeds or
 * dropped if it fails. destroy shuts the engine down and clears the singleton, so the next
 * getInstance builds a new one. All calls are expected on one thread; only the instance field is
 * locked.
 */
package utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 自定义语音播报：用系统TextToSpeech依次播报导航和提醒文字。
 * 引擎初始化完成前收到的文字先排队，完成后再播
 */
public class AmapTTSController implements TextToSpeech.OnInitListener {
	private static AmapTTSController instance;

	private final Context mContext;
	private final List<String> pending = new ArrayList<String>();
	private TextToSpeech tts;
	private boolean ready;
	private int utteranceId;

	private AmapTTSController(Context context) {
		// The application context is kept so that the singleton does not hold on to the activity
		// it was created from.
		mContext = context.getApplicationContext();
	}

	public static synchronized AmapTTSController getInstance(Context context) {
		if (instance == null) {
			instance = new AmapTTSController(context);
		}
		return instance;
	}

	/** 创建语音引擎（已创建则不重复创建） */
	public void init() {
		if (tts == null) {
			ready = false;
			tts = new TextToSpeech(mContext, this);
		}
	}

	@Override
	public void onInit(int status) {
		// An onInit arriving after destroy has cleared tts is ignored.
		if (tts == null) {
			return;
		}
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(Locale.CHINA);
			ready = true;
			for (String text : pending) {
				speak(text);
			}
		}
		// Cleared on success and failure alike; after a failed init the queued texts are dropped.
		pending.clear();
	}

	/** 播报一段文字，排在正在播的之后 */
	public void onGetNavigationText(String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		init();
		if (ready) {
			speak(text);
		} else {
			pending.add(text);
		}
	}

	private void speak(String text) {
		// QUEUE_ADD plays after what is already speaking. Each call gets a new id, "tts1", "tts2"
		// and so on.
		tts.speak(text, TextToSpeech.QUEUE_ADD, null, "tts" + (++utteranceId));
	}

	/** 停止播报并丢掉排队的文字 */
	public void stopSpeaking() {
		pending.clear();
		if (tts != null) {
			tts.stop();
		}
	}

	/** 释放语音引擎 */
	public void destroy() {
		stopSpeaking();
		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
		ready = false;
		// Uses the class lock that the static synchronized getInstance uses, so the clear cannot
		// interleave with creating an instance.
		synchronized (AmapTTSController.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}

package quaviTra;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.IBinder;

/**
 * Plays the alert for the action it was started with (beep, pos1, pos2, pos3, alertaChamada,
 * saiuDaRegiao, tempoSemConexao, conexaoReest, entrouNaRegiao) and stops it when stopped.
 * The sounds are placeholders: one ToneGenerator tone per action, so no sound files are needed.
 */
public class TocaBeep extends Service {

	/**
	 * ACOES and TONS are parallel: action i plays TONS[i]. Keep both the same length and order.
	 */
	private static final String[] ACOES = { "beep", "pos1", "pos2", "pos3", "alertaChamada",
			"saiuDaRegiao", "tempoSemConexao", "conexaoReest", "entrouNaRegiao" };
	private static final int[] TONS = { ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_DTMF_1,
			ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_SUP_RINGTONE,
			ToneGenerator.TONE_SUP_ERROR, ToneGenerator.TONE_SUP_CONGESTION,
			ToneGenerator.TONE_PROP_ACK, ToneGenerator.TONE_PROP_PROMPT };

	private ToneGenerator som;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an unknown action plays nothing. The generator is made on the first
		// known action and then reused.
		for (int i = 0; intent != null && i < ACOES.length; i++) {
			if (ACOES[i].equals(intent.getAction())) {
				if (som == null) {
					som = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
				}
				som.startTone(TONS[i], 1000);
			}
		}
		// Not restarted after the process is killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// som stays null if no known action ever arrived.
		if (som != null) {
			som.stopTone();
			som.release();
		}
	}
}

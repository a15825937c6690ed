/*
 * Wraps MediaRecorder for voice messages. The expected order is startRecord, then getVolume during
 * recording, then stopRecord, then getVoiceTime and getVoicePath. The volatile recording flag
 * allows checking the state and volume from another thread.
 */
package com.soltazo.common.utils;

import android.app.Activity;
import android.media.MediaRecorder;

import java.io.File;

/**
 * Records a voice message from the microphone into a new .amr file (FilesUtil.getTempVoicePath()).
 */
public class RecordingUtil {

	protected Activity activity;
	private MediaRecorder recorder;
	private String voicePath;
	private long startTime;
	private long stopTime;
	private volatile boolean recording;

	public RecordingUtil(Activity activity) {
		this.activity = activity;
	}

	public void startRecord() {
		voicePath = FilesUtil.getTempVoicePath();
		// Creates the folder for the new file, since the recorder cannot create it on its own.
		new File(voicePath).getParentFile().mkdirs();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(voicePath);
		try {
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
			// Set only once the recorder has started; when prepare or start fails, the recorder is
			// released and recording stays false, so stopRecord does nothing.
			recording = true;
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
		}
	}

	public void stopRecord() {
		if (!recording) {
			return;
		}
		recording = false;
		stopTime = System.currentTimeMillis();
		try {
			// stop throws when no audio was captured; the recorder is released regardless.
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped right after starting: no audio was taken
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
	}

	public boolean isRecording() {
		return recording;
	}

	/** The length of the last recording in whole seconds. */
	public int getVoiceTime() {
		// Rounds down to whole seconds, so a 2.9 s recording counts as 2.
		return (int) ((stopTime - startTime) / 1000);
	}

	public String getVoicePath() {
		return voicePath;
	}

	/** The loudest level since the last call (0 to 32767), 0 when not recording. */
	public int getVolume() {
		// A local copy guards against stopRecord setting the field to null between the check and
		// the call.
		MediaRecorder current = recorder;
		if (!recording || current == null) {
			return 0;
		}
		try {
			return current.getMaxAmplitude();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public void deleteRecordFile() {
		if (voicePath != null) {
			new File(voicePath).delete();
		}
	}
}

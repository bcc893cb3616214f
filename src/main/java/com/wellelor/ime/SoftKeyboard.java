/*
 * An Android input method offering a braille-cell keyboard plus qwerty, symbol and number layouts.
 * On the braille layout, key codes 0 to 9 go to an InputEngine; its results fill a composing
 * buffer, and each character of that buffer is shown as one candidate. Framework callbacks build
 * the layouts, pick one per editor type and clear the buffer at each start, finish and hide.
 * Committing a candidate speaks it through TtsSpeaker and, with suggestions on, refills the buffer
 * from engine predictions. Static helpers read, copy, paste or clear the editor's text, and paired
 * volume-key presses start a screen-layer service.
 */
package com.wellelor.ime;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.wellelor.core.KeyboardGestureHandler;
import com.wellelor.core.StaticTtsSender;
import com.wellelor.core.TouchGestureDetector;
import com.wellelor.core.TtsSpeaker;
import com.wellelor.jni.JNIUtil;
import com.privara.input.InputEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SoftKeyboard extends InputMethodService implements
		KeyboardView.OnKeyboardActionListener, View.OnTouchListener {

	private KeyboardView keyboardView;
	private ScreenKeyboard brailleKeyboard;
	private ScreenKeyboard symbolsKeyboard;
	private ScreenKeyboard symbolsShiftKeyboard;
	private ScreenKeyboard qwertyKeyboard;
	private ScreenKeyboard numberKeyboard;
	/**
	 * Layout chosen by onStartInput and by the mode-switch keys in onKey; onStartInputView puts it
	 * on the view, so it must be non-null by then.
	 */
	public ScreenKeyboard currentKeyboard;
	private CandidateView candidateView;
	private CompletionInfo[] completions;

	/**
	 * Characters produced by the engine or by predictions; updateCandidates turns each one into a
	 * candidate. It is emptied on every layout switch, input start or finish, and window hide.
	 */
	private StringBuilder composingBuffer = new StringBuilder();
	/**
	 * True only for text fields that are not password, email, URI, filter or auto-complete fields;
	 * when false, every key in onKey is committed directly and never reaches the engine.
	 */
	private boolean inputEnabled;
	/**
	 * Set only for auto-complete fields in fullscreen mode; then the candidate strip shows editor
	 * completions and updateCandidates leaves it alone.
	 */
	private boolean completionMode;

	private int maxWidth;
	/**
	 * Flipped by toggleCapsLock on two shift presses within 800 ms; lastShiftTime holds the time
	 * of the previous unpaired press.
	 */
	private boolean capsLock;
	private long lastShiftTime;
	private InputEngine inputEngine;

	/**
	 * Copy of the first volume-key release still waiting for a possible second press; null when
	 * nothing is pending.
	 */
	KeyEvent lastKeyEvent;

	public final int modeEnglish = 0;
	public final int modeNumber = 1;
	public final int modeSymbol = 2;
	public final int modeSymbolShift = 3;
	public final int modeBraille = 4;
	/**
	 * Meta-key state kept across hardware key events through MetaKeyKeyListener; cleared only on a
	 * fresh, non-restarting input.
	 */
	private long metaState;
	private Handler keyHandler;
	private String wordSeparators;
	private boolean windowShown = false;

	TtsSpeaker speechOutput;
	/**
	 * Static so other classes can reach it; created in onCreate, and onStartInputView,
	 * onWindowHidden and the volume and back keys read it, so it must exist before any of them
	 * run.
	 */
	public static TouchExplorationController controller;
	private TouchGestureDetector gestureDetector;
	/**
	 * When true, hiding the window leaves touch exploration on.
	 */
	public boolean keepScreenLayer = false;
	/**
	 * Read from the TTS service package's shared preferences; when true, volume keys are consumed
	 * by handleVolumeKey instead of reaching the system.
	 */
	boolean hotKey;
	public boolean suggestionsEnabled = true;
	/**
	 * Cleared by the copy-all, paste and clear-all actions of performTextAction.
	 */
	boolean textActionPending;

	public SoftKeyboard() {
	}

	private Timer refreshTimer;
	TimerTask refreshTask;
	private Handler timerHandler;
	private com.umeng.online.VersionChecker versionChecker;
	public static boolean sharedFlag = false;
	private boolean initialized = false;
	private boolean engineReady = false;

	/**
	 * While set, every onStartInputView opens the upgrade screen through versionChecker.
	 */
	public boolean updatePending = false;

	/**
	 * Receives message 0 about 100 ms after handleDelete sends a real delete key to the editor.
	 */
	public Handler delayHandler = new KeyEventHandler(this);

	/**
	 * Registered in onCreate for key-injection and setting-change broadcasts and unregistered in
	 * onDestroy; the two calls must stay paired.
	 */
	private final BroadcastReceiver injectionReceiver = new KeyInjectionReceiver(
			this);

	/**
	 * Called by the framework when your view for creating input needs to be
	 * generated. This will be called the first time your input method is
	 * displayed, and every time it needs to be re-created such as due to a
	 * configuration change.
	 */
	@Override
	public View onCreateInputView() {
		// Braille codes fed to the engine are recorded in this list; it starts empty each time the
		// view is rebuilt.
		keyCodes.clear();
		keyboardView = (KeyboardView) getLayoutInflater().inflate(
				R.layout.input, null);
		keyboardView.setOnKeyboardActionListener(this);
		// The braille layout is only a starting point; onStartInputView swaps in currentKeyboard.
		keyboardView.setKeyboard(brailleKeyboard);
		// Fed from onTouch; because onTouch returns false, the KeyboardView still handles every
		// touch as well.
		gestureDetector = new TouchGestureDetector(this,
				new KeyboardGestureHandler(this));
		keyboardView.setOnTouchListener(this);
		return keyboardView;
	}

	@Override
	public View onCreateCandidatesView() {
		candidateView = new CandidateView(this);
		candidateView.setKeyboard(this);
		// The strip is shown at once, even while it has no candidates.
		setCandidatesViewShown(true);
		return candidateView;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(injectionReceiver);
		super.onDestroy();
	}

	/**
	 * Acts only while the qwerty layout is on screen: the view is shifted when caps lock is on or
	 * the editor reports a nonzero caps mode at the cursor, for example at the start of a sentence
	 * in a sentence-capitalising field. Other layouts keep their own shift state, which the
	 * braille layout uses for full or half braille.
	 */
	private void refreshShift(EditorInfo editorInfo) {
		if (editorInfo != null && keyboardView != null
				&& qwertyKeyboard == keyboardView.getKeyboard()) {
			int caps = 0;
			EditorInfo ei = getCurrentInputEditorInfo();
			if (ei != null && ei.inputType != EditorInfo.TYPE_NULL) {
				caps = getCurrentInputConnection().getCursorCapsMode(
						editorInfo.inputType);
			}
			keyboardView.setShifted(capsLock || caps != 0);
		}
	}

	static void copyAllText(InputConnection ic) {
		// Select-all and copy run inside one batch edit so the editor applies both before
		// reporting changes.
		ic.beginBatchEdit();
		ic.performContextMenuAction(android.R.id.selectAll);
		ic.performContextMenuAction(android.R.id.copy);
		ic.endBatchEdit();
	}

	static void clearLastKeyEvent(SoftKeyboard keyboard) {
		keyboard.lastKeyEvent = null;
	}

	/** Reads, copies, pastes or clears the editor's text depending on the action code. */
	static void performTextAction(SoftKeyboard keyboard, int action) {
		// Actions 0, 1, 2 and 6 speak text, 3 copies everything, 4 pastes and 5 deletes
		// everything; nothing happens unless a text-accepting editor with a live connection is
		// present.
		EditorInfo ei = keyboard.getCurrentInputEditorInfo();
		if (ei != null && ei.inputType != EditorInfo.TYPE_NULL) {
			InputConnection ic = keyboard.getCurrentInputConnection();
			if (ic != null) {
				switch (action) {
				case 0:
				case 1:
				case 2:
				case 6: {
					// One character on each side is enough to place the cursor: an empty
					// before-text means the cursor is at the start, an empty after-text means it
					// is at the end.
					CharSequence beforeText = ic.getTextBeforeCursor(1, 0);
					CharSequence afterText = ic.getTextAfterCursor(1, 0);
					ExtractedTextRequest request = new ExtractedTextRequest();
					request.flags = 0;
					ExtractedText extracted = ic.getExtractedText(request, 0);
					CharSequence text = extracted == null ? null : extracted.text;
					// If the full text or either side is unavailable, nothing is spoken.
					if (text != null && beforeText != null && afterText != null) {
						String content = text.toString();
						if (content.length() > 0) {
							// Example with text "abc": cursor at the start speaks "abc"; cursor
							// after "c" speaks "c" for actions 1 and 6, or "abc" plus the
							// text_postfix string otherwise; cursor after "b" speaks "b".
							if (beforeText.length() == 0) {
								StaticTtsSender.sendTts(keyboard, content, 0);
							} else if (afterText.length() == 0) {
								if (beforeText.length() > 0
										&& (action == 1 || action == 6)) {
									StaticTtsSender.sendTts(keyboard,
											beforeText.toString(), 1);
								} else {
									StaticTtsSender.sendTts(keyboard, content
											+ keyboard.getResources().getString(
													R.string.text_postfix), 0);
								}
							} else {
								StaticTtsSender.sendTts(keyboard,
										beforeText.toString(), 1);
							}
						}
					}
					break;
				}
				case 3:
					ic.beginBatchEdit();
					ic.performContextMenuAction(android.R.id.selectAll);
					ic.performContextMenuAction(android.R.id.copy);
					keyboard.textActionPending = false;
					ic.endBatchEdit();
					break;
				case 4:
					keyboard.textActionPending = false;
					ic.performContextMenuAction(android.R.id.paste);
					break;
				case 5:
					ic.beginBatchEdit();
					ic.performContextMenuAction(android.R.id.selectAll);
					// The delete key event removes the selection made just above; both happen in
					// the same batch edit.
					keyboard.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
					keyboard.textActionPending = false;
					ic.endBatchEdit();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Speaks the single character before the cursor, which is an empty string when the cursor is
	 * at the start of the text.
	 */
	static void speakCharBeforeCursor(SoftKeyboard keyboard, InputConnection ic) {
		CharSequence beforeText = ic.getTextBeforeCursor(1, 0);
		if (beforeText != null && beforeText.length() >= 0) {
			keyboard.speechOutput.speak(beforeText.toString(), 0);
		}
	}

	static void pasteText(InputConnection ic) {
		ic.performContextMenuAction(android.R.id.paste);
	}

	/**
	 * Speaks the editor's whole extracted text, or nothing when the editor gives none.
	 */
	static void speakAllText(SoftKeyboard keyboard, InputConnection ic) {
		ExtractedTextRequest request = new ExtractedTextRequest();
		request.flags = 0;
		ExtractedText extracted = ic.getExtractedText(request, 0);
		if (extracted != null && extracted.text != null) {
			keyboard.speechOutput.speak(extracted.text.toString(), 0);
		}
	}

	/**
	 * Same steps as action 5 of performTextAction, without touching textActionPending.
	 */
	static void deleteAllText(SoftKeyboard keyboard, InputConnection ic) {
		ic.beginBatchEdit();
		ic.performContextMenuAction(android.R.id.selectAll);
		keyboard.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
		ic.endBatchEdit();
	}

	/**
	 * Called from the braille shift toggle with true for full braille, so half width is its
	 * negation. The buffer and candidates are cleared so results built under the old width are not
	 * offered. Does nothing until the engine exists, which happens on the first braille key.
	 */
	private void resetEngine(boolean isPureBraille) {
		if (inputEngine != null) {
			inputEngine.setHalfWidth(!isPureBraille);
			if (this.composingBuffer.length() > 0) {
				this.composingBuffer.delete(0, this.composingBuffer.length());
			}
			inputEngine.reset();
			updateCandidates();
		}
	}

	/**
	 * A second volume key press within 600 ms sends a command to the screen
	 * layer service; a single press is passed on to the key handler.
	 */
	private boolean handleVolumeKey(final int keyCode, final KeyEvent event) {
		// Only key-up events are counted; key-down events fall to the final return true, so the
		// volume keys never reach the system while hotKey is on.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (lastKeyEvent == null) {
				// First press: a copy is kept and a message keyed by the key code is delayed 600
				// ms, which lets keyHandler treat it as a single press if no second one arrives.
				lastKeyEvent = new KeyEvent(event);
				keyHandler.sendEmptyMessageDelayed(keyCode, 600);
				return true;
			} else {
				// Compares the down times of the two presses; for example, downs at 1000 ms and
				// 1450 ms differ by 450, which is within 600, so this is a double press and the
				// pending single-press message is cancelled.
				if (Math.abs(event.getDownTime() - lastKeyEvent.getDownTime()) <= 600) {
					keyHandler.removeMessages(keyCode);
					lastKeyEvent = null;
					switch (keyCode) {
					case KeyEvent.KEYCODE_VOLUME_UP:
						// Volume-up double press does nothing while touch exploration is on.
						if (controller.exploring)
							break;
						// Ice Cream Sandwich and later send type 6; older releases send type 4.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							Intent i = new Intent(
									"com.wellelor.voiceback.screenlayer.service.BoyHoodScreenLayerService");
							i.putExtra(
									"byhd_screenlayer_source",
									getPackageName());
							i.putExtra("byhd_screenlayer_type", 6);
							this.startService(i);
						} else {
							Intent i = new Intent(
									"com.wellelor.voiceback.screenlayer.service.BoyHoodScreenLayerService");

							i.putExtra(
									"byhd_screenlayer_source",
									getPackageName());
							i.putExtra("byhd_screenlayer_type", 4);
							this.startService(i);
						}
						break;
					case KeyEvent.KEYCODE_VOLUME_DOWN:
						// Volume-down double press sends type 2 with code 4 to the same service.
						Intent i = new Intent(
								"com.wellelor.voiceback.screenlayer.service.BoyHoodScreenLayerService");
						i.putExtra("byhd_screenlayer_source", getPackageName());
						i.putExtra("byhd_screenlayer_type", 2);
						i.putExtra("byhd_screenlayer_code", 4);
						this.startService(i);
						break;
					}
					return true;
				} else {
					// Too late for a pair: this press becomes the pending one, and the earlier
					// press's delayed message is replaced by an immediate one.
					lastKeyEvent = new KeyEvent(event);
					keyHandler.removeMessages(keyCode);
					keyHandler.sendEmptyMessage(keyCode);
					return true;
				}
			}
		}
		return true;
	}

	/**
	 * Sends a down and an up event for one key code to the current connection, which is assumed to
	 * be present.
	 */
	private void sendKeyPress(int keyEventCode) {
		getCurrentInputConnection().sendKeyEvent(
				new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
		getCurrentInputConnection().sendKeyEvent(
				new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
	}

	/**
	 * Each buffer character becomes its own candidate, so a buffer "ab" gives "a" and "b"; an
	 * empty buffer sends a null list. In completion mode nothing is done, because
	 * onDisplayCompletions fills the strip.
	 */
	private void updateCandidates() {
		if (!completionMode) {
			if (composingBuffer.length() > 0) {
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < composingBuffer.length(); i++) {
					list.add(String.valueOf(composingBuffer.charAt(i)));
				}
				showCandidates(list, true);
			} else {
				showCandidates(null, false);
			}
		}
	}

	/**
	 * Two or more characters: the last is dropped and the composing text is reset. Exactly one:
	 * the buffer is emptied and an empty commit replaces the composing region. None: a real delete
	 * goes to the editor and message 0 follows on delayHandler after 100 ms.
	 */
	private void handleDelete() {
		final int length = composingBuffer.length();
		if (length > 1) {
			composingBuffer.delete(length - 1, length);
			getCurrentInputConnection().setComposingText(composingBuffer, 1);
			updateCandidates();
		} else if (length > 0) {
			composingBuffer.setLength(0);
			getCurrentInputConnection().commitText("", 0);
			updateCandidates();
		} else {
			sendKeyPress(KeyEvent.KEYCODE_DEL);
			delayHandler.sendEmptyMessageDelayed(0, 100);
		}
		// Shift is refreshed after any deletion because the caps mode at the new cursor position
		// may differ.
		refreshShift(getCurrentInputEditorInfo());
	}

	private void handleClose() {
		System.out.println("handleClose----->");
		requestHideSelf(0);
		keyboardView.closing();
	}

	/**
	 * Presses at 0 ms and 500 ms flip capsLock and zero lastShiftTime, so a third press starts a
	 * new pair; presses at 0 ms and 900 ms only record the second time.
	 */
	private void toggleCapsLock() {
		long now = System.currentTimeMillis();
		if (lastShiftTime + 800 > now) {
			capsLock = !capsLock;
			lastShiftTime = 0;
		} else {
			lastShiftTime = now;
		}
	}

	public final CandidateView getCandidateView() {
		return candidateView;
	}

	private List<Integer> keyCodes = new ArrayList<Integer>();

	/**
	 * In completion mode, commits the editor's completion at the index. Otherwise, with a
	 * non-empty buffer, commits the candidate at the index, speaks it, and refills the buffer with
	 * predictions or clears it. The engine is reset in every case.
	 */
	public final void commitCandidate(int index) {
		System.out.println();
		if (completionMode && completions != null && index >= 0
				&& index < completions.length) {
			CompletionInfo ci = completions[index];
			getCurrentInputConnection().commitCompletion(ci);
			refreshShift(getCurrentInputEditorInfo());
		} else if (composingBuffer.length() > 0) {
			// 提交当前联想
			InputConnection inputConnection = getCurrentInputConnection();
			// The index refers to the candidate view's list, which updateCandidates built from the
			// buffer one character per entry.
			String content = candidateView.getCandidate(index);
			if (composingBuffer.length() > 0) {
				inputConnection.commitText(content, 1);
				updateCandidates();
			}

			speechOutput.speak(content, 1);
			// 如果启用联想，则显示下一组联想字符，如果不启用联想,用户选择一个候选字后，直接清空候选字
			if (content != null
					&& inputEngine != null && suggestionsEnabled) {

				// All prediction strings are joined into the buffer, so each of their characters
				// becomes a next candidate; with predictions off or no content, the buffer is
				// simply emptied.
				String[] predictions = inputEngine.predict(content);
				composingBuffer.setLength(0);
				if (predictions != null)
					for (String r : predictions) {
						composingBuffer.append(r);
					}
			} else {
				composingBuffer.setLength(0);
			}
			updateCandidates();
		}
		if (inputEngine != null) {
			inputEngine.reset();
		}
	}

	/**
	 * Shows the strip when the list has entries or the extract view is up, but never hides it; the
	 * list, possibly null, is always passed to the view when one exists.
	 */
	public final void showCandidates(final List<String> candidateList,
			boolean shouldCompactDisplay) {
		if (candidateList != null && candidateList.size() > 0) {
			this.setCandidatesViewShown(true);
		} else if (this.isExtractViewShown()) {
			this.setCandidatesViewShown(true);
		}
		if (candidateView != null) {
			candidateView.setCandidates(candidateList, shouldCompactDisplay);
		}

	}

	public final ScreenKeyboard getCurrentKeyboard() {
		return currentKeyboard;
	}

	public final InputEngine getInputEngine() {
		return inputEngine;
	}

	/** Restarts the periodic task that runs every 200 ms. */
	public final void startRefreshTimer() {
		// Cancelling the old task and purging the timer ensures only one task runs at a time; the
		// timer is a daemon so it does not keep the process alive.
		if (refreshTask != null) {
			refreshTask.cancel();
		}
		if (refreshTimer != null) {
			refreshTimer.purge();
		} else {
			refreshTimer = new Timer(true);
		}
		refreshTask = new MessageTimerTask(timerHandler);
		// The task first runs after 200 ms and then every 200 ms, posting to timerHandler, which
		// onCreate must have created already.
		refreshTimer.schedule(refreshTask, 200, 200);
	}

	/**
	 * Returns -1 if there is no editor text or the cursor is at its start, 1
	 * if the cursor is at its end and 0 otherwise.
	 */
	public final int getCursorPosition() {
		// Examples with text "abc": cursor after "c" gives before "c" and empty after, so 1;
		// cursor after "a" gives 0; cursor at the start gives an empty before-text, so -1.
		int position = -1;
		EditorInfo ei = getCurrentInputEditorInfo();
		if (ei != null && ei.inputType != EditorInfo.TYPE_NULL) {
			InputConnection ic = getCurrentInputConnection();
			if (ic != null) {
				CharSequence beforeText = ic.getTextBeforeCursor(1, 0);
				CharSequence afterText = ic.getTextAfterCursor(1, 0);
				ExtractedTextRequest request = new ExtractedTextRequest();
				request.flags = 0;
				ExtractedText extracted = ic.getExtractedText(request, 0);
				// Without extracted text, text before the cursor still shows that there is text.
				if ((extracted == null || extracted.text.toString().length() > 0)
						&& beforeText != null && beforeText.length() != 0) {
					position = afterText != null && afterText.length() == 0 ? 1 : 0;
				}
			}
		}
		return position;
	}

	@Override
	public void swipeRight() {
		if (completionMode) {
			commitCandidate(0);
		}
	}

	@Override
	public void swipeLeft() {
		// A left swipe deletes exactly like handleDelete, one composing character or one editor
		// character.
		handleDelete();
	}

	@Override
	public void swipeDown() {
		// A down swipe hides the keyboard.
		handleClose();
	}

	@Override
	public void swipeUp() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		versionChecker = new com.umeng.online.VersionChecker(this);
		versionChecker.setListener(new OnlineConfigListener(this));
		// Starting the TTS service returns its component, whose package name is used both to read
		// its preferences and to fetch its signatures below.
		final ComponentName c = startService(new Intent("com.wellelor.service.tts"));

		// Below Jelly Bean hotKey comes from the preferences, otherwise it starts false; the
		// second read below replaces this value on every release whenever it succeeds.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			try {
				Context ctx = createPackageContext(c.getPackageName(),
						Context.CONTEXT_IGNORE_SECURITY);
				// The other package's preferences are opened through its package context; when the
				// key is missing, hotKey defaults to true.
				SharedPreferences prefs = ctx.getSharedPreferences(
						"boyhood_setting", Context.MODE_WORLD_READABLE);
				if (prefs != null) {
					hotKey = prefs.getBoolean("hot_key", true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			hotKey = false;
		}
		wordSeparators = getResources().getString(R.string.word_separators);
		// timerHandler must exist before startRefreshTimer is called.
		timerHandler = new TimeoutHandler(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.wellelor.action.KEY_INJECTION");
		filter.addAction("com.wellelor.action.SETTING_CHANGE");
		// Must be registered before onDestroy unregisters it.
		registerReceiver(injectionReceiver, filter);
		// keyHandler receives the single-press messages from handleVolumeKey.
		keyHandler = new SendKeyHandler(this);
		final ComponentName current = startService(new Intent(
				"com.wellelor.service.tts"));

		try {
			Context ctx = createPackageContext(current.getPackageName(),
					Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences prefs = ctx.getSharedPreferences("boyhood_setting",
					Context.MODE_WORLD_READABLE);
			if (prefs != null) {
				hotKey = prefs.getBoolean("hot_key", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// controller is created here, before any input view starts.
		controller = new TouchExplorationController(this);
		Signature[] talkingBack = null;
		Signature[] currentPkg = null;
		PackageInfo talkingBackPkg;
		try {
			PackageManager pm = getPackageManager();
			currentPkg = pm.getPackageInfo(this.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			talkingBackPkg = pm.getPackageInfo(c.getPackageName(),
					PackageManager.GET_SIGNATURES);
			talkingBack = talkingBackPkg.signatures;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// Compares this package's signatures with the TTS package's, index by index. At the first
		// hash mismatch, that hash and the Wi-Fi MAC address go to JNIUtil.updateData and the loop
		// stops; each matching signature's hash goes to JNIUtil.convertTtsType.
		for (int i = 0; i < currentPkg.length; i++) {
			if (currentPkg[i].hashCode() != talkingBack[i].hashCode()) {
				WifiManager wifimanager = ((WifiManager) getSystemService(Context.WIFI_SERVICE));
				WifiInfo info = wifimanager.getConnectionInfo();
				JNIUtil.updateData(
						String.valueOf(currentPkg[i].hashCode()),
						info.getMacAddress());
				break;
			}
			JNIUtil.convertTtsType(currentPkg[i].hashCode());
		}
	}

	@Override
	public void onInitializeInterface() {
		// Layouts are rebuilt on the first call and whenever getMaxWidth changes, and are
		// otherwise kept along with their shift state. On the first call maxWidth stays 0, so the
		// next call finds a different width, records it and rebuilds once more.
		if (qwertyKeyboard != null) {
			int displayWidth = getMaxWidth();
			if (displayWidth == maxWidth) {
				return;
			}
			maxWidth = displayWidth;
		}
		qwertyKeyboard = new ScreenKeyboard(this, R.xml.qwerty);
		symbolsKeyboard = new ScreenKeyboard(this, R.xml.symbols);
		symbolsShiftKeyboard = new ScreenKeyboard(this, R.xml.symbols_shift);

		brailleKeyboard = new ScreenKeyboard(this, R.xml.braille);
		numberKeyboard = new ScreenKeyboard(this, R.xml.number);
	}

	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);
		System.out.println("onStartInputView------>");
		if (updatePending) {
			versionChecker.openUpgradeActivity();
		}
		// A new TtsSpeaker is created each time the view starts.
		speechOutput = new TtsSpeaker(this);
		if (!controller.exploring) {
			controller.setTouchExploration(true);
		}
		// Shows the layout picked by onStartInput; closing dismisses any open key popup.
		keyboardView.setKeyboard(currentKeyboard);
		keyboardView.closing();
	}

	/**
	 * Deal with the editor reporting movement of its cursor.
	 */
	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd,
			int newSelStart, int newSelEnd, int candidatesStart,
			int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
				candidatesStart, candidatesEnd);
		System.out.println("onUpdateSelection------>");
		// If the selection moves away from the composing region, finish
		// the composing text.
		if (composingBuffer.length() > 0
				&& (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
			// Example: a composing region ending at 5 and a tap moving the cursor to 2 finishes
			// composing in the editor; the buffer itself is kept, so its candidates stay on
			// screen.
			updateCandidates();
			InputConnection ic = getCurrentInputConnection();
			if (ic != null) {
				ic.finishComposingText();
			}
		}
	}

	/**
	 * This tells us about completions that the editor has determined based on
	 * the current text in it. We want to use this in fullscreen mode to show
	 * the completions ourself, since the editor can not be seen in that
	 * situation.
	 */
	@Override
	public void onDisplayCompletions(CompletionInfo[] completions) {
		// Completions are ignored outside completion mode; null entries are skipped when building
		// the list.
		if (completionMode) {
			this.completions = completions;
			if (completions != null) {
				ArrayList<String> list = new ArrayList<String>();
				int length = completions.length;
				for (int i = 0; i < length; i++) {
					CompletionInfo ci = completions[i];
					if (ci != null) {
						list.add(ci.getText().toString());
					}
				}
				showCandidates(list, true);
			} else {
				showCandidates(null, false);
			}
		}
	}

	/**
	 * This is the main point where we do our initialization of the input method
	 * to begin operating on an application. At this point we have been bound to
	 * the client, and are now receiving all of the detailed information about
	 * the target of our edits.
	 */
	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		System.out.println("onStartInput------>");
		// The buffer is cleared on every start, restarts included.
		composingBuffer.setLength(0);
		updateCandidates();
		// Reset our state, even if restarting.
		if (!restarting) {
			metaState = 0;
		}
		inputEnabled = false;
		completionMode = false;
		completions = null;

		// Number and phone fields get the number pad, date-time fields keep the current layout,
		// and text and all other fields get the braille layout.
		switch (attribute.inputType & EditorInfo.TYPE_MASK_CLASS) {
		case EditorInfo.TYPE_CLASS_NUMBER:
			currentKeyboard = numberKeyboard;
			break;
		case EditorInfo.TYPE_CLASS_PHONE:
			currentKeyboard = numberKeyboard;
			break;
		case EditorInfo.TYPE_CLASS_DATETIME:
			// Keeps the keyboard shown; the first editor of all gets the braille one.
			if (currentKeyboard == null)
				currentKeyboard = brailleKeyboard;
			break;
		case EditorInfo.TYPE_CLASS_TEXT:
			currentKeyboard = brailleKeyboard;
			inputEnabled = true;
			int variation = attribute.inputType & EditorInfo.TYPE_MASK_VARIATION;
			// No composing in password fields.
			if (variation == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
					|| variation == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
				inputEnabled = false;
			}

			// No composing in email, URI and filter fields either.
			if (variation == EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					|| variation == EditorInfo.TYPE_TEXT_VARIATION_URI
					|| variation == EditorInfo.TYPE_TEXT_VARIATION_FILTER) {
				inputEnabled = false;
			}
			if ((attribute.inputType & EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
				inputEnabled = false;
				// Completion mode is used only in fullscreen mode, where the editor itself cannot
				// be seen.
				completionMode = isFullscreenMode();
			}
			break;
		default:
			currentKeyboard = brailleKeyboard;
			break;
		}
		// Every branch leaves currentKeyboard non-null once onInitializeInterface has built the
		// layouts, which this call needs.
		currentKeyboard.applyActionIcon(getResources(),
				attribute.imeOptions);
	}

	@Override
	public void onFinishInput() {
		super.onFinishInput();
		System.out.println("onFinishInput------>");
		composingBuffer.setLength(0);
		updateCandidates();
		// The next field starts on the braille layout unless onStartInput picks another.
		currentKeyboard = brailleKeyboard;
		if (keyboardView != null) {
			keyboardView.closing();
		}
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		System.out.println(" ------->");

		switch (primaryCode) {
		// With a non-empty buffer, delete clears the whole buffer and engine state in one press;
		// only an empty buffer lets handleDelete remove editor text.
		case Keyboard.KEYCODE_DELETE:
			if (inputEngine != null)
				inputEngine.reset();
			if (this.composingBuffer.length() > 0) {
				this.composingBuffer.delete(0, this.composingBuffer.length());
				updateCandidates();
				break;
			}
			handleDelete();
			updateCandidates();
			break;
		case Keyboard.KEYCODE_SHIFT:
			if (keyboardView != null) {
				Keyboard current = keyboardView.getKeyboard();
				if (qwertyKeyboard == current) {
					// On qwerty the shift key flips shift unless caps lock is on, then speaks the
					// capital or lower-case string.
					toggleCapsLock();
					keyboardView.setShifted(capsLock
							|| !keyboardView.isShifted());
					if (keyboardView.isShifted()) {
						speechOutput.speak(
								getString(R.string.capital), 0);
					} else {
						speechOutput.speak(
								getString(R.string.lower_case), 0);
					}
				} else if (current == symbolsKeyboard) {
					// On the symbol pages, shift swaps between the two pages and keeps
					// currentKeyboard in step with the view.
					symbolsKeyboard.setShifted(true);
					keyboardView.setKeyboard(symbolsShiftKeyboard);
					currentKeyboard = symbolsShiftKeyboard;
					symbolsShiftKeyboard.setShifted(true);
				} else if (current == symbolsShiftKeyboard) {
					symbolsShiftKeyboard.setShifted(false);
					keyboardView.setKeyboard(symbolsKeyboard);
					currentKeyboard = symbolsKeyboard;
					symbolsKeyboard.setShifted(false);
				} else if (current == brailleKeyboard) {
					// On braille the shifted state means full braille: each press flips it, speaks
					// the new mode and resets the engine's width. toggleCapsLock also runs here,
					// so a quick double press flips capsLock as well.
					toggleCapsLock();
					if (keyboardView.isShifted()) {
						speechOutput.speak(
								getString(R.string.half_braille), 0);
						keyboardView.setShifted(false);
						resetEngine(false);
					} else {
						speechOutput.speak(
								getString(R.string.all_braille), 0);
						keyboardView.setShifted(true);
						resetEngine(true);
					}
				}
			}
			break;
		case Keyboard.KEYCODE_MODE_CHANGE:
			System.out.println("Keyboard.KEYCODE_MODE_CHANGE----->");
			if (keyboardView != null) {
				Keyboard current = keyboardView.getKeyboard();
				// From the symbol pages or braille this key goes to qwerty; from any other layout
				// it goes to the symbols page.
				ScreenKeyboard newKeyboard = (current == symbolsKeyboard
						|| current == symbolsShiftKeyboard || current == brailleKeyboard) ? qwertyKeyboard
						: symbolsKeyboard;
				keyboardView.setKeyboard(newKeyboard);
				currentKeyboard = newKeyboard;
				if (newKeyboard == symbolsKeyboard) {
					newKeyboard.setShifted(false);
				}
			}
			break;
		case Keyboard.KEYCODE_CANCEL:
			handleClose();
			break;
		// Codes 1000 to 1004 come from the layouts themselves: symbols, hide candidates, qwerty,
		// numbers and braille. Each switch speaks the new layout, clears the pressed key on the
		// old one, resets the engine and empties the buffer.
		case 1000: // 切换到符号键盘
			speechOutput.speak(getString(R.string.symbol_keybroad),
					0);
			currentKeyboard.clearPressedKey();
			keyboardView.setKeyboard(symbolsKeyboard);
			currentKeyboard = symbolsKeyboard;
			if (inputEngine != null)
				inputEngine.reset();
			if (this.composingBuffer.length() > 0) {
				this.composingBuffer.delete(0, this.composingBuffer.length());
			}
			updateCandidates();
			break;
		case 1001:
			// 隐藏候选字控件
			candidateView.clearCandidates();
			break;
		case 1002:
			speechOutput.speak(getString(R.string.english_keybroad),
					0);
			currentKeyboard.clearPressedKey();
			keyboardView.setKeyboard(qwertyKeyboard);
			currentKeyboard = qwertyKeyboard;
			if (inputEngine != null)
				inputEngine.reset();
			if (this.composingBuffer.length() > 0) {
				this.composingBuffer.delete(0, this.composingBuffer.length());
			}
			updateCandidates();
			break;
		case 1003:
			currentKeyboard.clearPressedKey();

			speechOutput.speak(getString(R.string.number_keybroad),
					0);
			keyboardView.setKeyboard(numberKeyboard);
			currentKeyboard = numberKeyboard;
			if (inputEngine != null)
				inputEngine.reset();
			if (this.composingBuffer.length() > 0) {
				this.composingBuffer.delete(0, this.composingBuffer.length());
			}
			updateCandidates();
			break;
		case 1004:
			// Speaks full or half braille according to the braille layout's saved shift state.
			if (brailleKeyboard.isShifted()) {
				speechOutput.speak(getString(R.string.all_braille),
						0);
			} else {
				speechOutput.speak(
						getString(R.string.half_braille), 0);
			}
			currentKeyboard.clearPressedKey();
			keyboardView.setKeyboard(brailleKeyboard);
			currentKeyboard = brailleKeyboard;
			if (inputEngine != null)
				inputEngine.reset();
			if (this.composingBuffer.length() > 0) {
				this.composingBuffer.delete(0, this.composingBuffer.length());
			}
			updateCandidates();
			break;
		default:
			// Uppercasing leaves braille codes 0 to 9 unchanged.
			if (isInputViewShown()) {
				if (keyboardView.isShifted()) {
					primaryCode = Character.toUpperCase(primaryCode);
				}
			}
			boolean isAlphabet = false;
			if (currentKeyboard == brailleKeyboard) {
				isAlphabet = true;
			} else if (Character.isLetter(primaryCode)) {
				isAlphabet = true;
			}
			// Letters from the other layouts are never in 0 to 9, so in practice only braille
			// codes reach the engine. Example: braille code 3 in a text field goes into the
			// engine; everything else, and braille codes in fields where inputEnabled is false, is
			// committed directly as the character with that code value.
			if (isAlphabet && inputEnabled && primaryCode >= 0
					&& primaryCode <= 9) {
				if (currentKeyboard == brailleKeyboard) {
					if (inputEngine == null)
						inputEngine = new InputEngine();
					// The dictionary is loaded on every braille key, and engineReady holds the
					// latest result.
					engineReady = inputEngine.loadDictionary(this);
					inputEngine.setHalfWidth(!brailleKeyboard.isShifted());
					this.keyCodes.add(primaryCode);
					inputEngine.input(primaryCode);
					if (primaryCode == 3
							&& brailleKeyboard.isShifted()) {
						speechOutput.speak(
								getString(R.string.sperent), 0);
					}
					// Engine results replace the buffer completely before the candidates are
					// rebuilt.
					String[] results = inputEngine.getResult();
					if (results != null) {
						if (this.composingBuffer.length() > 0)
							this.composingBuffer.delete(0,
									this.composingBuffer.length());
						for (String r : results) {
							this.composingBuffer.append(r);
						}
					}
					updateCandidates();
				} else {
					getCurrentInputConnection().commitText(
							String.valueOf((char) primaryCode), 1);
					refreshShift(getCurrentInputEditorInfo());
				}
			} else {
				String content = String.valueOf((char) primaryCode);
				getCurrentInputConnection().commitText(content, 1);
				// A directly committed character ends any composing, so the buffer and the engine
				// are cleared.
				if (this.composingBuffer.length() > 0)
					this.composingBuffer.delete(0,
							this.composingBuffer.length());
				if (inputEngine != null)
					inputEngine.reset();
				updateCandidates();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("onKeyDown----->");
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (hotKey)
				return handleVolumeKey(keyCode, event);
			// Without hot keys, falls through to the back key handling.
		case KeyEvent.KEYCODE_BACK:
			// The back key first lets the keyboard view close an open popup; if it did, touch
			// exploration is turned off and the key is consumed.
			if (event.getRepeatCount() == 0 && keyboardView != null) {
				if (keyboardView.handleBack()) {
					controller.setTouchExploration(false);
					return true;
				}
			}
			break;
		case KeyEvent.KEYCODE_DEL:
			// Special handling of the delete key: if we currently are
			// composing text for the user, we want to modify that instead
			// of let the application to the delete itself.
			if (composingBuffer.length() > 0) {
				// A hardware delete while composing clears the buffer through onKey instead of
				// reaching the editor.
				onKey(Keyboard.KEYCODE_DELETE, null);
				return true;
			}
			break;

		case KeyEvent.KEYCODE_ENTER:
			// Let the underlying text editor always handle these.
			return false;
		default:
			if (keyCode == KeyEvent.KEYCODE_SPACE
					&& (event.getMetaState() & KeyEvent.META_ALT_ON) != 0) {
				// A silly example: in our input method, Alt+Space
				// is a shortcut for 'android' in lower case.
				InputConnection ic = getCurrentInputConnection();
				if (ic != null) {
					// First, tell the editor that it is no longer in the
					// alt state, since we are consuming this.
					ic.clearMetaKeyStates(KeyEvent.META_ALT_ON);
					sendKeyPress(KeyEvent.KEYCODE_A);
					sendKeyPress(KeyEvent.KEYCODE_N);
					sendKeyPress(KeyEvent.KEYCODE_D);
					sendKeyPress(KeyEvent.KEYCODE_R);
					sendKeyPress(KeyEvent.KEYCODE_O);
					sendKeyPress(KeyEvent.KEYCODE_I);
					sendKeyPress(KeyEvent.KEYCODE_D);
					return true;
				}
			}
			// Translate the hardware key into a character
			if (inputEnabled) {
				// The hardware key is turned into a character using the tracked meta state, which
				// is then advanced past this key press.
				metaState = MetaKeyKeyListener.handleKeyDown(
						metaState, keyCode, event);
				boolean handled = false;
				System.out.println("translateKeyDown----->");
				int unicodeChar = event.getUnicodeChar(MetaKeyKeyListener
						.getMetaState(metaState));
				metaState = MetaKeyKeyListener
						.adjustMetaAfterKeypress(metaState);
				InputConnection ic = getCurrentInputConnection();
				if (unicodeChar != 0 && ic != null) {
					// The combining-accent bit is stripped so that only the accent's code point is
					// kept.
					if ((unicodeChar & KeyCharacterMap.COMBINING_ACCENT) != 0) {
						unicodeChar = unicodeChar
								& KeyCharacterMap.COMBINING_ACCENT_MASK;
					}

					// If the buffer's last character and this key form a dead-key pair, the pair
					// is replaced by the composed character before it goes to onKey.
					if (composingBuffer.length() > 0) {
						int accent = composingBuffer.charAt(composingBuffer
								.length() - 1);
						int composed = KeyEvent
								.getDeadChar(accent, unicodeChar);
						if (composed != 0) {
							unicodeChar = composed;
							composingBuffer.setLength(composingBuffer.length() - 1);
						}
					}
					onKey(unicodeChar, null);
					handled = true;
				}
				if (handled) {
					return true;
				}
			}
			break;
		}
		// Keys not consumed above go to the framework's default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// With hotKey on, the volume key-up reaches handleVolumeKey, which is where presses
			// are paired; without it, it falls into the default handling.
			if (hotKey)
				return handleVolumeKey(keyCode, event);
		default:
			if (inputEnabled) {
				metaState = MetaKeyKeyListener.handleKeyUp(
						metaState, keyCode, event);
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch event is passed to the gesture detector's onDown; returning false keeps the
		// KeyboardView's own handling.
		gestureDetector.onDown(event);
		return false;
	}

	@Override
	public void onPress(int primaryCode) {

	}

	@Override
	public void onRelease(int primaryCode) {

	}

	@Override
	public void onText(CharSequence text) {
		System.out.println("onText-------->");
		final InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			ic.beginBatchEdit();
			// A new cursor position of 0 places the cursor at the start of the committed text, per
			// InputConnection's rule.
			ic.commitText(text, 0);
			ic.endBatchEdit();
			refreshShift(getCurrentInputEditorInfo());
		}
	}

	@Override
	public void onWindowHidden() {
		System.out.println();
		// Touch exploration is turned off unless keepScreenLayer asks to keep it on.
		if (controller.exploring && !keepScreenLayer) {
			controller.setTouchExploration(false);
		}
		windowShown = false;
		// The engine and buffer are cleared so the keyboard shows no stale candidates the next
		// time it opens.
		if (inputEngine != null) {
			inputEngine.reset();
		}
		composingBuffer.delete(0, composingBuffer.length());
		updateCandidates();
		super.onWindowHidden();
	}

}

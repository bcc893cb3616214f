/*
 * Drives the Braille keyboard through onKey and checks the candidate strip, the editor text and
 * the speech intents recorded by Host. Key 1 yields a six-candidate page. Committing one types it,
 * speaks it and replaces the strip with predictions. Shift (-1) flips between half-width and
 * full-width punctuation. Horizontal flings page through the candidates, and a double tap commits
 * the one last spoken. The last test uses InputEngine alone and shows it returns nothing until a
 * dictionary loads.
 */
package com.wellelor.ime;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.privara.input.InputEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrailleTest {
    private Host host;
    private CandidateView candidates;

    @Before
    public void start() {
        host = new Host(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        // A new Host is built before every test, so candidates always refers to the strip of the
        // current input method.
        candidates = host.ime.getCandidateView();
    }

    /**
     * A lone ACTION_DOWN at (10, 10) commits whichever index was set as selected, whatever lies
     * under that point; touchSelected(1) commits the second candidate.
     */
    private void touchSelected(int index) {
        candidates.setSelectedIndex(index);
        candidates.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** A tap on the candidate at that index, with the frame that the strip draws between down and up. */
    private void tap(int index) {
        // offsets is a private array of the strip, read by reflection; touching 5 px past a
        // candidate's offset lands inside that candidate.
        int[] offsets = ReflectionHelpers.getField(candidates, "offsets");
        candidates.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, offsets[index] + 5, 10, 0));
        candidates.draw(new Canvas(Bitmap.createBitmap(480, 60, Bitmap.Config.ARGB_8888)));
        candidates.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, offsets[index] + 5, 10, 0));
    }

    @Test
    public void keysGiveCandidatesAndCommittingOneShowsItsPredictions() {
        // Key 1 gives the page 的 一 是 不 了 人. Choosing index 1 commits 一, speaks it and shows its
        // predictions.
        host.ime.onKey(1, null);
        assertEquals(asList("的", "一", "是", "不", "了", "人"), candidates.getCandidates());
        touchSelected(1);
        assertEquals("一", host.text());
        assertTrue(host.spoken().contains("一"));
        assertEquals(asList("个", "起", "样"), candidates.getCandidates());

        // Key -5 clears the candidates but leaves the committed text alone.
        host.ime.onKey(-5, null);
        assertEquals(0, candidates.getCandidates().size());
        assertEquals("一", host.text());

        // With suggestions off, a commit leaves the strip empty instead of filling it with
        // predictions.
        host.ime.suggestionsEnabled = false;
        host.ime.onKey(2, null);
        touchSelected(0);
        assertEquals("一你", host.text());
        assertEquals(0, candidates.getCandidates().size());

        host.ime.onKey(1, null);
        // Index 2 of key 1's page is 是, appended after 一你.
        tap(2);
        assertEquals("一你是", host.text());

        // With the cursor moved to 1, the commit inserts 的 at the cursor rather than at the end,
        // and the cursor ends just past it, at 2.
        host.editor.setSelection(1);
        host.ime.onKey(1, null);
        touchSelected(0);
        assertEquals("一的你是", host.text());
        assertEquals(2, host.editor.getSelectionStart());
    }

    @Test
    public void shiftFlipsFullAndHalfWidth() {
        host.ime.onKey(3, null);
        assertEquals(asList(",", ".", "?", "!"), candidates.getCandidates());
        // Drains earlier speech so the next assertion sees only what the shift key says.
        host.spoken();
        // Shift switches to full width, speaks the mode name and clears the pending candidates.
        host.ime.onKey(-1, null);
        assertEquals(asList("全角盲文"), host.spoken());
        assertEquals(0, candidates.getCandidates().size());
        host.ime.onKey(3, null);
        assertEquals(asList("隔音符"), host.spoken());
        assertEquals(asList("，", "．", "？", "！"), candidates.getCandidates());
        host.ime.onKey(-1, null);
        host.ime.onKey(3, null);
        assertEquals(asList("半角盲文"), host.spoken());
        assertEquals(asList(",", ".", "?", "!"), candidates.getCandidates());

        // A new Host starts in half width again, so one shift press still switches to full width.
        Host fresh = new Host(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        fresh.ime.onKey(-1, null);
        fresh.ime.onKey(3, null);
        assertEquals(asList("全角盲文", "隔音符"), fresh.spoken());
        assertEquals(asList("，", "．", "？", "！"), fresh.ime.getCandidateView().getCandidates());
    }

    @Test
    public void flingsPageThroughCandidatesAndCommitTheShownOne() {
        // After key 1, each rightward fling moves one candidate. Six flings end on 人, the sixth;
        // the seventh opens the next page and speaks its first candidate, 我.
        host.ime.onKey(1, null);
        for (int i = 0; i < 6; i++) {
            host.fling(200, 0);
        }
        assertEquals("人", host.lastSpoken());
        host.fling(200, 0);
        assertEquals(asList("我", "在", "有", "他", "这", "中"), candidates.getCandidates());
        assertEquals("我", host.lastSpoken());
        // A leftward fling from the first candidate of page two goes back to the last candidate of
        // page one, 人.
        host.fling(-200, 0);
        assertEquals(asList("的", "一", "是", "不", "了", "人"), candidates.getCandidates());
        assertEquals("人", host.lastSpoken());

        host.fling(200, 0);
        // The double tap commits the candidate last reached by flinging, 我, which then shows its
        // predictions 们 and 的.
        host.doubleTap();
        assertEquals("我", host.text());
        assertTrue(host.spoken().contains("我"));
        assertEquals(asList("们", "的"), candidates.getCandidates());
    }

    @Test
    public void engineWithoutDictionaryGivesNothingUntilOneLoads() {
        InputEngine engine = new InputEngine();
        // The wrapper hands out an empty AssetManager, so no dictionary file can be found.
        Context noDictionary = new ContextWrapper(host.app) {
            @Override
            public AssetManager getAssets() {
                return new AssetManager();
            }
        };
        // Before any dictionary loads, input is refused and the result is empty.
        assertFalse(engine.loadDictionary(noDictionary));
        assertFalse(engine.input(1));
        assertEquals(0, engine.getResult().length);
        // Loading from the application's own assets succeeds. Input then works, while an empty
        // prefix still predicts nothing.
        assertTrue(engine.loadDictionary(host.app));
        assertTrue(engine.input(1));
        assertEquals(0, engine.predict("").length);
    }
}

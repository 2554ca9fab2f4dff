/*
 * Robolectric tests of the splash and main screens with no earphone present. They cover the splash
 * timing, the sync between tabs and pages, back navigation in settings, preset renaming, saving
 * and loading EQ presets, and rebuilding the EQ page's view or the whole activity. They also check
 * the band frequency dialogs and the firmware dialog. Views are driven through AppDriver's click,
 * key, touch, selectTab and shownDialog helpers, and results are read back as visible texts and
 * values stored through PreferenceUtils.
 */
package jp.co.obtator.vieshair;

import static jp.co.obtator.vieshair.AppDriver.click;
import static jp.co.obtator.vieshair.AppDriver.key;
import static jp.co.obtator.vieshair.AppDriver.selectTab;
import static jp.co.obtator.vieshair.AppDriver.shownDialog;
import static jp.co.obtator.vieshair.AppDriver.touch;
import static jp.co.obtator.vieshair.AppDriver.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.obtator.vieshair.activity.MainActivity;
import jp.co.obtator.vieshair.activity.SplashActivity;
import jp.co.obtator.vieshair.adapter.TabPagerAdapter;
import jp.co.obtator.vieshair.fragment.FreqListDialogFragment;
import jp.co.obtator.vieshair.fragment.UpdateFirmwareFragment;
import jp.co.obtator.vieshair.util.PreferenceUtils;
import jp.co.obtator.vieshair.view.VerticalSeekBar;

/**
 * The screens' own jobs, with no earphone around.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Returns a created, started and resumed MainActivity; each call builds a new one.
     */
    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The settings container shows whichever settings sub-screen is open, so the same read gives
     * the main menu entries or the preset names.
     */
    private static List<String> settingTexts(Activity main) {
        return visibleTexts(main.findViewById(R.id.setting_view_main_menu_ln));
    }

    @Test
    public void splashShowsTheLogoThenOpensTheMainScreen() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View logo = splash.findViewById(R.id.logo_image);
        // The logo starts invisible; after 600 ms of main-looper time it shows, but no activity
        // has been started yet.
        assertEquals(View.INVISIBLE, logo.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Only once the splash finishes must it have started MainActivity.
        AppDriver.waitUntil("the main screen", 4000, splash::isFinishing);
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void tabsAndPagesFollowEachOther() {
        MainActivity main = main();
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        ViewPager pager = main.findViewById(R.id.top_view_pager);

        // Selecting tab 2 must move the pager to page 2, and the reverse is checked with page 3.
        selectTab(main, 2);
        assertEquals(2, pager.getCurrentItem());

        pager.setCurrentItem(3);
        // The looper is idled before reading the tab, so anything the page change posted has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, tabHost.getCurrentTab());
    }

    @Test
    public void backLeavesTheSettingsSubScreenFirstThenCloses() {
        MainActivity main = main();
        selectTab(main, 3);
        click(main.findViewById(R.id.setting_view_preset_name_setting_tv));
        // The firmware update entry serves as a marker: it is absent while the preset name
        // sub-screen is open and present on the settings main menu.
        assertFalse(settingTexts(main).contains(main.getString(R.string.setting_firmware_update)));

        // The first back only returns to the settings menu; the second closes the activity.
        key(main.getWindow().getDecorView(), KeyEvent.KEYCODE_BACK);
        assertFalse(main.isFinishing());
        assertTrue(settingTexts(main).contains(main.getString(R.string.setting_firmware_update)));

        key(main.getWindow().getDecorView(), KeyEvent.KEYCODE_BACK);
        assertTrue(main.isFinishing());
    }

    @Test
    public void presetsAreRenamedOnEnterAndAnEmptyNameRestoresTheDefault() {
        MainActivity main = main();
        selectTab(main, 3);
        click(main.findViewById(R.id.setting_view_preset_name_setting_tv));
        assertEquals(Arrays.asList("Open Medium", "Open Vocal", "Open Natural"), settingTexts(main));

        EditText name = main.findViewById(R.id.setting_view_preset_name_edt);
        TextView medium = (TextView) ((ViewGroup) main.findViewById(R.id.setting_view_preset_name_list_ln)).getChildAt(0);
        click(medium);
        assertEquals("Open Medium", name.getText().toString());
        // Surrounding spaces are trimmed, so " My Mix " is shown and stored as "My Mix".
        name.setText(" My Mix ");
        key(name, KeyEvent.KEYCODE_ENTER);
        assertEquals(Arrays.asList("My Mix", "Open Vocal", "Open Natural"), settingTexts(main));
        // The new name is stored under the default name "Open Medium" as key, so the entry is
        // found by that key even after renaming.
        assertEquals("My Mix", PreferenceUtils.getString(main, "Open Medium", null));

        // The renamed row is still child 0; entering an empty name brings back "Open Medium".
        click(((ViewGroup) main.findViewById(R.id.setting_view_preset_name_list_ln)).getChildAt(0));
        name.setText("");
        key(name, KeyEvent.KEYCODE_ENTER);
        assertEquals(Arrays.asList("Open Medium", "Open Vocal", "Open Natural"), settingTexts(main));
    }

    @Test
    public void eqSettingsAreSavedToAPresetAndLoadedFromIt() {
        MainActivity main = main();
        selectTab(main, 1);
        TextView presetName = main.findViewById(R.id.eq_setting_freq_preset_name_item_tv);
        VerticalSeekBar gain1 = main.findViewById(R.id.eq_setting_freq_btn_gain1);
        assertEquals("Open Default", presetName.getText().toString());
        // Band 1 starts at progress 6 under the default preset.
        assertEquals(6, gain1.getCustomProgress());

        // Drag the first band up to the top: +6 dB.
        touch(gain1, MotionEvent.ACTION_DOWN, gain1.getWidth() / 2f, gain1.getHeight() / 2f);
        // Moving to y = 0 drags to the top of the vertical bar, which gives progress 12.
        touch(gain1, MotionEvent.ACTION_MOVE, gain1.getWidth() / 2f, 0);
        touch(gain1, MotionEvent.ACTION_UP, gain1.getWidth() / 2f, 0);
        assertEquals(12, gain1.getCustomProgress());

        // The default preset is not overwritten: Save asks for another one.
        View save = main.findViewById(R.id.eq_setting_btn_save);
        touch(save, save.getWidth() / 2f, save.getHeight() / 2f);
        // The looper is idled so the popup list lays out its rows before getCount and getChildAt
        // are used.
        ListView saveList = (ListView) shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, saveList.getCount());
        assertEquals("Open Medium", saveList.getAdapter().getItem(0));
        saveList.performItemClick(saveList.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Gains are stored under the preset name plus "_GAIN_1"; -1 as the fallback tells a
        // missing key apart from a stored value.
        assertEquals(12, PreferenceUtils.getInt(main, "Open Medium_GAIN_1", -1));

        // Load the default preset, then the saved one again from the drop-down.
        click(presetName);
        ListView presets = (ListView) shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 of the drop-down is "Closed Default", whose band 1 gain is 1, so loading it
        // visibly changes both name and gain.
        presets.performItemClick(presets.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Closed Default", presetName.getText().toString());
        assertEquals(1, gain1.getCustomProgress());

        click(presetName);
        presets = (ListView) shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is "Open Medium", the preset just saved, so its gain of 12 must come back.
        presets.performItemClick(presets.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Open Medium", presetName.getText().toString());
        assertEquals(12, gain1.getCustomProgress());
        // Band 1's frequency button reads 95Hz after this preset is loaded.
        assertEquals("95Hz", ((Button) main.findViewById(R.id.eq_setting_freq_btn_freq1)).getText().toString());
    }

    @Test
    public void theEqPageShowsItsNameAndBandsAgainWhenItsViewIsBuiltAgain() {
        MainActivity main = main();
        selectTab(main, 1);
        click(main.findViewById(R.id.eq_setting_freq_btn_freq2));
        ListView freqs = shownDialog(main).getView().findViewById(R.id.fragment_freq_list_dialog_lv);
        // Row 3 of band 2's list is "2KHz", which becomes the expected second band text after the
        // rebuild.
        freqs.performItemClick(freqs.getChildAt(3), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = main.findViewById(R.id.top_view_pager);
        Fragment eq = ((TabPagerAdapter) pager.getAdapter()).getEQSettingFragment();
        FragmentManager fragments = main.getSupportFragmentManager();
        // Detaching and then attaching destroys and rebuilds the fragment's view but keeps the
        // fragment; executePendingTransactions makes each step happen before the next line.
        fragments.beginTransaction().detach(eq).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(eq).commit();
        fragments.executePendingTransactions();

        // The rebuilt view must show the preset name, the Save label and all three bands: 95Hz and
        // 6KHz as before, plus the 2KHz just chosen.
        assertEquals(Arrays.asList("Open Default", "Save", "95Hz", "2KHz", "6KHz"), visibleTexts(eq.getView()));
    }

    @Test
    public void aMainScreenRebuiltFromItsSavedStateDrivesThePagesItShows() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate rebuilds the activity through its saved state; the drop-down must then list all
        // 4 presets, showing that the shown pages are wired to the new activity.
        controller.recreate();
        MainActivity main = controller.get();
        selectTab(main, 1);

        click(main.findViewById(R.id.eq_setting_freq_preset_name_item_tv));
        ListView presets = (ListView) shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        assertEquals(4, presets.getAdapter().getCount());
    }

    @Test
    public void eachBandListsItsFrequenciesMarksTheChosenOneAndTakesANewOne() {
        MainActivity main = main();
        selectTab(main, 1);
        int[] buttons = {R.id.eq_setting_freq_btn_freq1, R.id.eq_setting_freq_btn_freq2, R.id.eq_setting_freq_btn_freq3};
        List<List<String>> lists = Arrays.asList(
                Arrays.asList("60Hz", "95Hz", "125Hz"),
                Arrays.asList("250Hz", "500Hz", "1KHz", "2KHz"),
                Arrays.asList("3KHz", "6KHz", "16KHz"));
        // Rows are judged marked by comparing their background colour with this resource colour.
        int selected = main.getResources().getColor(R.color.freq_list_item_selected);
        View tabs = main.findViewById(R.id.activity_main_tab_view_layout);

        for (int band = 0; band < 3; band++) {
            Button button = main.findViewById(buttons[band]);
            String current = button.getText().toString();
            click(button);
            DialogFragment dialog = shownDialog(main);
            assertTrue(dialog instanceof FreqListDialogFragment);
            // The tab bar is hidden while a frequency dialog is open.
            assertEquals(View.GONE, tabs.getVisibility());
            ListView list = dialog.getView().findViewById(R.id.fragment_freq_list_dialog_lv);
            assertEquals(lists.get(band), visibleTexts(list));
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView row = (TextView) list.getChildAt(i);
                boolean marked = ((ColorDrawable) row.getBackground()).getColor() == selected;
                // The row text is the failure message, so a failure names the row; a row must be
                // marked exactly when it equals the button's current frequency.
                assertEquals(row.getText().toString(), row.getText().toString().equals(current), marked);
            }

            // Choosing row 0 must set the button to that band's first frequency, close the dialog
            // and show the tabs again.
            list.performItemClick(list.getChildAt(0), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(lists.get(band).get(0), button.getText().toString());
            assertNull(shownDialog(main));
            assertEquals(View.VISIBLE, tabs.getVisibility());
        }
    }

    @Test
    public void theFirmwareDialogOpensFromSettingsAndBackClosesIt() {
        MainActivity main = main();
        selectTab(main, 3);
        View tabs = main.findViewById(R.id.activity_main_tab_view_layout);
        click(main.findViewById(R.id.setting_view_firmware_update_tv));

        DialogFragment dialog = shownDialog(main);
        assertTrue(dialog instanceof UpdateFirmwareFragment);
        assertEquals(View.GONE, tabs.getVisibility());
        // With no earphone connected, the dialog asks for a connection.
        assertTrue(visibleTexts(dialog.getView()).contains(main.getString(R.string.setting_firmware_please_connect)));

        // The dialog's own back button closes it and brings back the tab bar.
        click(dialog.getView().findViewById(R.id.fragment_update_firmware_back_btn));
        assertNull(shownDialog(main));
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }
}

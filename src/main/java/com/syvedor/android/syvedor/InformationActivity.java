/*
 * Runs a two-page information form. FirstInfoFragment and SecondInfoFragment are both added to one
 * container once, and switching between them uses show and hide rather than replace, so each page
 * keeps its views and entered data. The first page moves forward through the
 * OnRegistrationListener callback onSecondInfoOpen. Back returns from the second page to the
 * first, and only on the first page does it leave the activity. The action bar title follows the
 * visible page.
 */
package com.syvedor.android.syvedor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.syvedor.android.syvedor.Interfaces.OnRegistrationListener;
import com.syvedor.android.syvedor.fragments.FirstInfoFragment;
import com.syvedor.android.syvedor.fragments.SecondInfoFragment;

// Экран с основной и дополнительной информацией
public class InformationActivity extends AppCompatActivity implements OnRegistrationListener {

    private static final String TAG = "InformationActivity";

    private FirstInfoFragment firstFragment;
    private SecondInfoFragment secondInfoFragment;
    private FragmentManager fm;
    /**
     * A committed transaction cannot be reused, so each page switch begins a fresh one and stores
     * it here.
     */
    private FragmentTransaction fragmentTransaction;
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Both pages are created on every onCreate; after recreation these new objects are
        // replaced by the restored instances looked up by tag.
        firstFragment = new FirstInfoFragment();
        secondInfoFragment = new SecondInfoFragment();

        try {
            // getSupportActionBar() returns null when the theme has no action bar, so the title is
            // set inside a try.
            getSupportActionBar().setTitle("Основная информация");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After recreation the manager has restored both pages, shown or hidden as they were:
        // they are kept and looked up, and only a first start adds them.
        if (savedInstanceState != null) {
            firstFragment = (FirstInfoFragment) getSupportFragmentManager().findFragmentByTag("first");
            secondInfoFragment = (SecondInfoFragment) getSupportFragmentManager().findFragmentByTag("second");
            // The title is not saved with the state, so it is rebuilt from whichever page is
            // hidden.
            if (firstFragment.isHidden()) getSupportActionBar().setTitle("Дополнительная информация");
            return;
        }

        fragmentTransaction.add(R.id.activity_information_container, firstFragment, "first");
        fragmentTransaction.add(R.id.activity_information_container, secondInfoFragment, "second");
        // Both pages are added, but only the first is visible at start; the tags "first" and
        // "second" must match the lookups used on recreation.
        fragmentTransaction.hide(secondInfoFragment);
        fragmentTransaction.show(firstFragment).commit();
    }

    @Override
    public void onSecondInfoOpen() {
        try {
            isFirst = false;
            // The focused field belongs to the page being hidden, so the keyboard is closed before
            // switching.
            hideKeyboard(InformationActivity.this);
            getSupportActionBar().setTitle("Дополнительная информация");
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Animations must be set before show and hide to apply to them; the second page slides
            // in from the right while the first leaves to the left.
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                    .show(secondInfoFragment).hide(firstFragment).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        Log.e(TAG, "onBackPressed");
        // The page state is taken from whether the first fragment is hidden; isFirst is not read
        // here.
        if (firstFragment.isHidden()){
            Log.e(TAG, "isFirst");
            hideKeyboard(InformationActivity.this);
            isFirst = true;
            getSupportActionBar().setTitle("Основная информация");
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right)
                    .show(firstFragment).hide(secondInfoFragment).commit();
        }else {
            // On the first page, Back falls through to the default behaviour and finishes the
            // activity.
            super.onBackPressed();
            Log.e(TAG, "super.onBackPressed();");
        }
    }

    // метод для скрытия открытой клавиатуры
    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no window token to pass, so nothing is done.
        View view = activity.getWindow().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

package com.norvevia.app.activity.home;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;

import me.tangke.slidemenu.SlideMenu;

/**
 * An activity whose whole content is a slide menu. Subclasses fill it with setSlideRole, one
 * layout per role (content, menu); each layout's root says its role.
 */
public class BaseSlideMenuActivity extends AppCompatActivity {

    private SlideMenu mSlideMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlideMenu = new SlideMenu(this);
        setContentView(mSlideMenu);
    }

    /**
     * Inflates the layout into the slide menu, which places it by the role on its root.
     */
    public void setSlideRole(@LayoutRes int layoutRes) {
        getLayoutInflater().inflate(layoutRes, mSlideMenu, true);
    }

    public SlideMenu getSlideMenu() {
        return mSlideMenu;
    }
}

/*
 * Subclasses supply a layout id. onCreate sets that layout, makes its R.id.toolbar the action bar
 * and gives it a white MaterialMenuDrawable icon. The helpers change that icon, the title and the
 * navigation click, so they work only after onCreate.
 */
package com.misalia.marauder.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.misalia.marauder.R;

/**
 * 各页面的基类：布局中的Toolbar作为标题栏，导航图标为MaterialMenuDrawable
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private MaterialMenuDrawable materialMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside the subclass's super.onCreate call, before the rest of its own onCreate, so
        // getContentViewId must not rely on fields set there.
        setContentView(getContentViewId());
        // A layout without R.id.toolbar fails two lines below, when the icon is set.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        materialMenu = new MaterialMenuDrawable(this, Color.WHITE);
        toolbar.setNavigationIcon(materialMenu);
    }

    protected abstract int getContentViewId();

    protected void setNavIcon(MaterialMenuDrawable.IconState state) {
        materialMenu.setIconState(state);
    }

    /**
     * listener为null时，点击导航图标执行addon()后关闭页面
     */
    protected void setNavEventListener(View.OnClickListener listener) {
        if (null == listener) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addon();
                    finish();
                }
            };
        }
        toolbar.setNavigationOnClickListener(listener);
    }

    protected void setToolbarTitle(String title) {
        // Works only after onCreate has set the toolbar as the support action bar; before that,
        // the action bar is null.
        getSupportActionBar().setTitle(title);
    }

    /**
     * Empty by default, so the default navigation click only closes the page unless a subclass
     * adds work here.
     */
    protected void addon() {
    }
}

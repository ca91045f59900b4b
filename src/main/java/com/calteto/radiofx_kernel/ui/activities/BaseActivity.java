/*
 * Gives each activity subclass one lifecycle. onCreate inflates the subclass layout, binds its
 * views with ButterKnife, then creates and attaches the presenter; onDestroy detaches the
 * presenter and unbinds before the framework tears down. Subclasses supply getLayoutId and
 * createPresenter. Error calls from BaseView go to PopupUtils, and the loader calls do nothing
 * unless overridden.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;
import com.calteto.radiofx_kernel.ui.views.BaseView;

import retrofit2.Response;

public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity implements BaseView {

    protected FragmentManager mFragmentManager;
    private P mPresenter;
    private Unbinder mUnbinder;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, since ButterKnife looks views up in the inflated
        // hierarchy.
        setContentView(getLayoutId());
        mUnbinder = ButterKnife.bind(this);
        mFragmentManager = getSupportFragmentManager();
        // Created after binding so the presenter can reach bound views once attached; a null
        // presenter is allowed and skipped.
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected abstract P createPresenter();

    public P getPresenter() {
        return mPresenter;
    }

    public void changeStatusBarColor(int color) {
        // Before API 21 the status bar can't be coloured, so nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public int getDarkVariant(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Darkens by scaling the HSV value: 1.0 becomes 0.8, with hue, saturation and alpha
        // unchanged.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    @Override
    public void showLoader() {
    }

    @Override
    public void hideLoader() {
    }

    @Override
    public void showError(Response<?> response) {
        PopupUtils.showErrors(response, this);
    }

    @Override
    public void showNoNetworkError(Throwable e) {
        PopupUtils.showNoNetworkError(this);
    }
}

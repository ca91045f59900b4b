/*
 * Base for screens built from a layout id and an optional presenter of type P. The presenter is
 * created once per fragment instance in onCreate, so it survives the view being destroyed and
 * recreated. The view is inflated and bound in onCreateView, subclasses look up their views in
 * onBindViews, and the presenter is attached in onViewCreated. onDestroyView reverses this,
 * detaching the presenter and unbinding views. The BaseView callbacks forward loader and error
 * display to the host activity or popup helpers, and each does nothing when there is no context or
 * no suitable activity.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.ui.activities.BaseActivity;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;
import com.calteto.radiofx_kernel.ui.views.BaseView;

import retrofit2.Response;

/**
 * Inflates getLayoutId() into fragmentView and binds it. The presenter is made in onCreate and
 * attached once the view exists (onViewCreated), detached in onDestroyView.
 */
public abstract class BaseFragment<P extends BasePresenter> extends Fragment implements BaseView {

    protected View fragmentView;
    private P mPresenter;
    private Unbinder mUnbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPresenter may return null, and every later presenter call in this class checks for
        // that.
        mPresenter = createPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(getLayoutId(), container, false);
        // The Unbinder is kept so onDestroyView can release the bound view references.
        mUnbinder = ButterKnife.bind(this, fragmentView);
        // This runs after binding, so subclasses can use both fragmentView and any bound fields
        // here.
        onBindViews();
        return fragmentView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is attached only if it does not already hold a view.
        if (mPresenter != null && !mPresenter.hasView()) {
            mPresenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching happens before super so the presenter stops addressing views that are being
        // released.
        if (mPresenter != null && mPresenter.hasView()) {
            mPresenter.detachView();
        }
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroyView();
    }

    protected void onBindViews() {
    }

    public abstract int getLayoutId();

    public abstract int getTitle();

    protected abstract P createPresenter();

    public P getPresenter() {
        return mPresenter;
    }

    protected void showShortMessage(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showLoader() {
        // When the host is not a BaseView, the call does nothing.
        if (getActivity() instanceof BaseView) ((BaseView) getActivity()).showLoader();
    }

    @Override
    public void hideLoader() {
        if (getActivity() instanceof BaseView) ((BaseView) getActivity()).hideLoader();
    }

    @Override
    public void showError(Response<?> response) {
        if (getContext() != null) {
            PopupUtils.showErrors(response, getContext());
        }
    }

    @Override
    public void showNoNetworkError(Throwable e) {
        // The popup needs a BaseActivity, so other hosts show nothing.
        if (getActivity() instanceof BaseActivity) {
            PopupUtils.showNoNetworkError((BaseActivity) getActivity());
        }
    }
}

/*
 * Shows one banner: the image of the entity passed through the arguments is loaded into the layout
 * with Glide, and a tap on the view follows its link. Links starting with "http" open in
 * WebControllerActivity with the banner name as the title argument. Any other non-empty link goes
 * to Router.openUri. The remaining overrides forward lifecycle and visibility changes to VdsAgent.
 */
package com.solmero.android.account.register.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solmero.android.account.R;
import com.solmero.android.account.register.net.entity.BannerEntity;
import com.solmero.android.router.Router;
import com.solmero.android.web.WebControllerActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public class BannerFragment extends Fragment {

    private BannerEntity banner;

    /**
     * Create this fragment through this factory: onCreate reads the banner from the "extra_banner"
     * argument, and getArguments is null without it.
     */
    public static BannerFragment newInstance(BannerEntity entity) {
        Bundle args = new Bundle();
        args.putParcelable("extra_banner", entity);
        BannerFragment fragment = new BannerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The banner is read in onCreate, so it is set before onCreateView uses it.
        banner = (BannerEntity) getArguments().getParcelable("extra_banner");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.draccount_layout_banner, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.ivBanner);
        Glide.with(getContext())
                .load(banner.getImage())
                .into(imageView);
        view.setOnClickListener(v -> onBannerClick(v));
        return view;
    }

    private void onBannerClick(View view) {
        // A null or empty link makes the tap do nothing.
        if (TextUtils.isEmpty(banner.getLink())) {
            return;
        }

        // The prefix test also matches "https" links.
        if (banner.getLink().startsWith("http")) {
            WebControllerActivity.openPage(getContext(), banner.getLink(), banner.getName());
        } else {
            try {
                Router.openUri(getActivity(), banner.getLink());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}

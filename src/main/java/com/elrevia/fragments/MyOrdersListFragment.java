/*
 * Shows the signed-in user's orders in a vertical list. initView sets up the toolbar and the
 * RecyclerView, and loadData asks AppHandler.myOrderList for the orders. On success the results
 * replace the contents of a list this fragment keeps, and a new MyOrdersListAdapter is attached.
 * On error the message is shown to the user.
 */
package com.elrevia.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrevia.R;
import com.elrevia.adapters.MyOrdersListAdapter;
import com.elrevia.business.handlers.AppHandler;
import com.elrevia.business.models.MyOrderData;
import com.elrevia.business.models.MyOrderListResponse;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.Constants;

import java.util.ArrayList;

public class MyOrdersListFragment extends BaseFragment {

    public static String TAG = MyOrdersListFragment.class.getSimpleName();
    private RecyclerView rvListItems;
    /**
     * Created once per fragment and refilled on every load, so repeated loads replace the orders
     * and never append to them.
     */
    private ArrayList<MyOrderData> myOrderDataList = new ArrayList<>();

    public static MyOrdersListFragment newInstance() {
        MyOrdersListFragment fragment = new MyOrdersListFragment();
        Constants.CURRENT_PAGE = fragment.getFragmentTag();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return CommonMethods.createView(mActivity, R.layout.fragment_my_orders_list, null);
    }

    @Override
    protected void initView() {
        try {
            // The back button takes the place of the menu button in this fragment's own toolbar.
            mView.findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.ibMenu).setVisibility(View.GONE);
            setIbBack((ImageButton) mView.findViewById(R.id.ibBack));
            ((TextView) mView.findViewById(R.id.tvTitle)).setText(getString(R.string.my_orders));
            rvListItems = (RecyclerView) mView.findViewById(R.id.rvListItems);
            rvListItems.setLayoutManager(new LinearLayoutManager(mActivity.getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    protected void loadData() {
        try {
            AppHandler.myOrderList(new AppHandler.MyOrderListListener() {
                @Override
                public void onMyOrderList(MyOrderListResponse myOrderListResponse) {
                    try {
                        // Clearing before adding replaces the previous results. If getData()
                        // returns null, addAll throws; the exception is caught and logged, and the
                        // list is left empty.
                        myOrderDataList.clear();
                        myOrderDataList.addAll(myOrderListResponse.getData());
                        // A new adapter is built on every response rather than notifying the
                        // existing one.
                        rvListItems.setAdapter(new MyOrdersListAdapter(myOrderDataList));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }

                @Override
                public void onError(String message) {
                    // The error text from AppHandler is shown as is, and the current list is left
                    // unchanged.
                    CommonMethods.showMessage(mActivity, message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public String getFragmentTag() {
        return MyOrdersListFragment.class.getSimpleName();
    }
}

/*
 * Shows the cart held in CommonObjects as a list with its total in SAR, and opens the order
 * summary popup on checkout when the cart has items. The adapter gets a click listener that
 * recomputes the total from the current cart list each time it is called. initView also sets the
 * total once on load.
 */
package com.elrevia.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrevia.R;
import com.elrevia.adapters.CartItemListAdapter;
import com.elrevia.adapters.ProductCategoryListAdapter;
import com.elrevia.business.models.CartItem;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;

import java.math.BigDecimal;

public class CartItemListFragment extends BaseFragment
{
	private RecyclerView rvListItems;

	@Override
	protected void initView()
	{
		mView.findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.ibMenu).setVisibility(View.GONE);
		setIbBack((ImageButton) mView.findViewById(R.id.ibBack));
		((TextView) mView.findViewById(R.id.tvTitle)).setText(getString(R.string.item_list));

		rvListItems = (RecyclerView) mView.findViewById(R.id.rvListItems);
		rvListItems.setLayoutManager(new LinearLayoutManager(mActivity.getApplicationContext()));
		// The adapter and orderTotal read the same CommonObjects cart list; the listener
		// recomputes the total from that list whenever the adapter reports a click.
		rvListItems.setAdapter(new CartItemListAdapter(CommonObjects.getCartItems(), new ProductCategoryListAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(int position)
			{
				((TextView) mView.findViewById(R.id.tvOrderTotal)).setText("SAR " + orderTotal());
			}
		}));

		mView.findViewById(R.id.btnCheckOut).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// On an empty cart, checkout shows a message instead of opening an empty summary.
				if (CommonObjects.getCartItems().size() != 0)
				{
					CommonMethods.callFragment(OrderSummaryFragment.newInstance(), R.id.flFragmentPopup, 0, 0, mActivity, true);
				}
				else
				{
					CommonMethods.showMessage(mActivity, "No items in cart");
				}
			}
		});

		((TextView) mView.findViewById(R.id.tvOrderTotal)).setText("SAR " + orderTotal());
	}

	public static CartItemListFragment newInstance()
	{
		return new CartItemListFragment();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Builds the view through CommonMethods with mActivity, which is set in onCreate; the
		// supplied inflater is not used.
		return CommonMethods.createView(mActivity, R.layout.fragment_cart_list, null);
	}

	@Override
	public String getFragmentTag()
	{
		return CartItemListFragment.class.getSimpleName();
	}

	/**
	 * Sums count times sale price, keeping any fraction; for example, a count of 2 at 49.99 adds
	 * 99.98. A whole total shows no decimals, and an empty cart gives 0.
	 */
	private String orderTotal()
	{
		BigDecimal orderTotal = BigDecimal.ZERO;
		for (CartItem cItem : CommonObjects.getCartItems())
		{
			// Each item must carry category data, because a null one throws here; the price comes
			// from the category, not the product.
			orderTotal = orderTotal.add(BigDecimal.valueOf(cItem.getProductCategoryData().getSalePrice()).multiply(BigDecimal.valueOf(cItem.getCount())));
		}
		return orderTotal.stripTrailingZeros().toPlainString();
	}

	/**
	 * Nothing to fetch, since the cart comes from CommonObjects.
	 */
	@Override
	protected void loadData()
	{

	}

}

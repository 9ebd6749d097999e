/*
 * Runs the support chat: it loads the conversation from the server, sends typed messages, and
 * appends messages passed in through newMessageReceived. newInstance also stores the instance in
 * Constants.fragment. Loading and sending both wait on the READ_PHONE_STATE check. When that
 * permission is missing, checkForPermission asks for it, and onRequestPermissionsResult loads the
 * messages once it is granted. One list, messageDataList, is changed by the load, the send
 * callback and newMessageReceived, and mAdapter displays it. A layout listener on the activity's
 * content view keeps the main view sized to the visible window as the keyboard opens and closes.
 */
package com.elrevia.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevia.R;
import com.elrevia.adapters.SupportChatAdapter;
import com.elrevia.business.handlers.AppHandler;
import com.elrevia.business.models.MessageData;
import com.elrevia.business.models.MessageInput;
import com.elrevia.business.models.MessagesResponse;
import com.elrevia.business.models.SendMessageResponse;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;
import com.elrevia.utility.Constants;

import java.util.ArrayList;
import java.util.Collections;

/***
 * This is the support fragment.
 *
 */

public class SupportFragment extends BaseFragment {

    public static String TAG = "SupportFragment";
    private EditText etMessage;
    private FrameLayout flBottom;
    /**
     * Matched in onRequestPermissionsResult, so only the result of this fragment's own request
     * loads messages.
     */
    private final int REQUEST_CODE_PERMISSION = 50;
    /**
     * Holds the loaded history, sent messages and received messages. Each getMessages response
     * clears it and refills it with the server's list, so anything appended before that response
     * arrives is replaced.
     */
    private ArrayList<MessageData> messageDataList = new ArrayList<>();
    private RecyclerView rvListItems;
    /**
     * Recreated by every load. The send callback creates it only while it is still null.
     */
    private SupportChatAdapter mAdapter;
    private LinearLayout llMainView;
    /**
     * Kept in a field so onDestroyView can remove this same listener instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    @Override
    protected void initView() {
        try {

            mView.findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.ibMenu).setVisibility(View.GONE);
            setIbBack((ImageButton) mView.findViewById(R.id.ibBack));
            ((TextView) mView.findViewById(R.id.tvTitle)).setText(getString(R.string.support));

            CommonMethods.setupUI(mView, mActivity);
            llMainView = (LinearLayout) mView.findViewById(R.id.llMainView);
            rvListItems = (RecyclerView) mView.findViewById(R.id.rvListItems);
            rvListItems.setLayoutManager(new LinearLayoutManager(mActivity.getApplicationContext()));
            etMessage = (EditText) mView.findViewById(R.id.etMessage);

            // The listener is registered on the activity window's content view, because the
            // keyboard changes the window's visible frame, not this fragment's view.
            final Window mRootWindow = mActivity.getWindow();
            final View decor = mRootWindow.getDecorView();
            decor.findViewById(android.R.id.content)
                    .getViewTreeObserver()
                    .addOnGlobalLayoutListener
                            (onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public final void onGlobalLayout() {
                                    try {
                                        Rect r = new Rect();
                                        mRootWindow.getDecorView().getWindowVisibleDisplayFrame(r);
                                        int h = r.height();
                                        // Runs on every layout pass. It sizes the main view to the
                                        // visible window frame so the input row stays above the
                                        // keyboard; a new layout is asked only when the height
                                        // changes, or each pass would start the next.
                                        if (llMainView.getLayoutParams().height != h) {
                                            llMainView.getLayoutParams().height = h;
                                            llMainView.requestLayout();
                                        }

                                        // A non-zero difference means the soft keyboard is shown.
                                        int screenHeight = decor.getRootView().getHeight();
                                        int usableHeight = r.bottom - r.top;
                                        int heightDifference = screenHeight - (usableHeight);
                                        if (heightDifference == 0) {
                                            // With the keyboard gone, focus moves to the
                                            // fragment's root view, so the message field lets go
                                            // of it. With the keyboard shown, the field takes
                                            // focus so typing goes into it.
                                            mView.setFocusableInTouchMode(true);
                                            mView.requestFocus();
                                        } else {
                                            etMessage.setFocusableInTouchMode(true);
                                            etMessage.requestFocus();
                                        }
                                        Log.d("Different", "" + heightDifference);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, e.getLocalizedMessage());
                                    }
                                }
                            });
            mView.findViewById(R.id.ibSendMessage).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Nothing is sent without the permission. A tap made without it only
                        // starts the request, and the text stays in the field for another tap.
                        if (checkForPermission()) {
                            if (checkFieldsAreFill()) {
                                MessageInput messageInput = new MessageInput();
                                // The user id is added only when a sign-in response is held, so a
                                // signed-out user's message carries the device ID and text alone.
                                messageInput.setDeviceId(CommonMethods.getUDID(mActivity));
                                messageInput.setIsAdmin(0);
                                messageInput.setMessage(etMessage.getText().toString());
                                if (CommonObjects.getSignInResponse() != null) {
                                    messageInput.setUserId(CommonObjects.getSignInResponse().getData().getUserData().getId() + "");
                                }
                                AppHandler.sendMessage(messageInput, new AppHandler.SendMessageListener() {
                                    @Override
                                    public void onSendMessage(SendMessageResponse response) {
                                        try {
                                            // The field is cleared only once the server has
                                            // accepted the message, so a failed send leaves the
                                            // text in place for a retry.
                                            etMessage.setText("");
                                            // The server's copy from the response is appended at
                                            // the end, the same end newMessageReceived uses and
                                            // the list scrolls to.
                                            messageDataList.add(response.getData());

                                            CommonMethods.hideSoftKeyboard(mView.findViewById(R.id.ibSendMessage), mActivity);
                                            // Sent before the list has loaded, the message starts it.
                                            if (mAdapter == null) {
                                                rvListItems.setAdapter(mAdapter = new SupportChatAdapter(messageDataList));
                                            }
                                            // This is always mAdapter, because each place that
                                            // assigns mAdapter also passes it to setAdapter.
                                            rvListItems.getAdapter().notifyDataSetChanged();

                                            if (!(messageDataList.size() == 0)) {
                                                rvListItems.scrollToPosition(messageDataList.size() - 1);
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.e(TAG, e.getLocalizedMessage());
                                        }
                                    }

                                    @Override
                                    public void onError(String message) {
                                        CommonMethods.showMessage(mActivity, message);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }

                }
            });

            // Messages load here only when the permission is already held. Otherwise the request
            // just made leads to onRequestPermissionsResult, which loads them on a grant.
            if (checkForPermission()) {
                getMessages();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Replaces the list with the server's messages, reversed from the response order, and attaches
     * a new adapter each time. An error is shown as a message.
     */
    private void getMessages() {
        try {
            AppHandler.messagesList(new AppHandler.MessagesListListener() {
                @Override
                public void onMessageList(MessagesResponse response) {
                    try {

                        messageDataList.clear();
                        messageDataList.addAll(response.getData());

                        // Reversing puts the response's last item first; later sent and received
                        // messages are appended after the reversed history.
                        Collections.reverse(messageDataList);
                        // mAdapter is assigned here, or by a message sent before this load, so
                        // newMessageReceived cannot refresh the screen before either.
                        mAdapter = new SupportChatAdapter(messageDataList);
                        rvListItems.setAdapter(mAdapter);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }

                @Override
                public void onError(String message) {
                    CommonMethods.showMessage(mActivity, message);
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    public static SupportFragment newInstance() {
        SupportFragment fragment = new SupportFragment();
        Constants.CURRENT_PAGE = fragment.getFragmentTag();
        // The instance is kept in Constants.fragment as well as the page tag, giving other code a
        // reference through which newMessageReceived can be called.
        Constants.fragment = fragment;
        return fragment;
    }

    public SupportFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        return CommonMethods.createView(mActivity, R.layout.fragment_support, null);
    }

    /**
     * The layout listener sits on the activity's window, which outlives this view; initView adds it
     * again when the view is made again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mActivity.getWindow().getDecorView().findViewById(android.R.id.content)
                .getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    public String getFragmentTag() {
        return SupportFragment.class.getSimpleName();
    }

    @Override
    protected void loadData() {
    }

    /**
     * Returns true only when READ_PHONE_STATE is already granted. Otherwise it starts a request on
     * Android M and later and returns false at once, and the answer arrives later in
     * onRequestPermissionsResult. Below M there are no runtime requests, so nothing is asked. An
     * exception also yields false.
     */
    private boolean checkForPermission() {
        try {
            //Checks whether permission to read phone state is granted or not at runtime
            if (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE)) {
                return true;
            } else {
                String[] permissionArray = new String[]{Manifest.permission.READ_PHONE_STATE};

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissionArray, REQUEST_CODE_PERMISSION);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.getLocalizedMessage());
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            try {
                //When Permission granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant only loads the history; a message that was blocked by the check is
                    // not sent.
                    getMessages();
                } else if (grantResults.length > 0 && shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    // Asked again only on a denial while the system still shows its dialog. After
                    // "don't ask again" each request is denied at once, and a request made while
                    // one is open is cancelled at once with empty results, so asking again on
                    // either would never end.
                    checkForPermission();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(TAG, ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Only an exactly empty string fails, so a message of spaces passes. On failure the error text
     * is shown and false returned, and any exception also returns false, so nothing is sent.
     */
    public boolean checkFieldsAreFill() {
        try {
            String errorMessage = "";

            if (etMessage.getText().toString().equals(""))
                errorMessage = getString(R.string.message_field_cant_be_empty);

            if (!errorMessage.equals("")) {
                CommonMethods.showMessage(mActivity,errorMessage);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    /**
     * The message is appended even when no adapter exists yet. In that case it is not shown, and
     * the next getMessages response replaces the list. Once an adapter exists, it gets the whole
     * list and the view scrolls to the new last item.
     */
    public void newMessageReceived(MessageData messageData){
        messageDataList.add(messageData);
        if(mAdapter != null) {
            mAdapter.updatList(messageDataList);
            rvListItems.scrollToPosition(messageDataList.size() - 1);
        }
    }

}

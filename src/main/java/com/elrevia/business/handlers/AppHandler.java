/*
 * Wraps each server endpoint the app calls in a static method that builds a relative URL and
 * parameters, hands them to CallForServer, and turns the JSON reply into a typed listener
 * callback. Request fields come from Gson-serializing an input model into a string map. The
 * session token and user id are read from the sign-in response held in CommonObjects and appended
 * to the URL. Most methods show a progress dialog through CommonMethods before sending and hide it
 * first thing in the result callback. Every reply is parsed into a response model whose status
 * flag chooses between the listener's success method and onError. onError receives the first
 * server error, the server message, a transport error string or an exception message.
 */
package com.elrevia.business.handlers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrevia.business.models.AddLikeInput;
import com.elrevia.business.models.AddLikeResponse;
import com.elrevia.business.models.ChangeCurrentPasswordInput;
import com.elrevia.business.models.EmailInput;
import com.elrevia.business.models.GalleryListResponse;
import com.elrevia.business.models.MessageInput;
import com.elrevia.business.models.MessagesResponse;
import com.elrevia.business.models.MyOrderListResponse;
import com.elrevia.business.models.MyOrderResponse;
import com.elrevia.business.models.ParamFile;
import com.elrevia.business.models.PlaceOrderInput;
import com.elrevia.business.models.PlaceOrderResponse;
import com.elrevia.business.models.PointsResponse;
import com.elrevia.business.models.ProductCategoryListResponse;
import com.elrevia.business.models.ProductListResponse;
import com.elrevia.business.models.ProfilePictureUpdateResponse;
import com.elrevia.business.models.SendMessageResponse;
import com.elrevia.business.models.SignInInput;
import com.elrevia.business.models.SignInResponse;
import com.elrevia.business.models.SignUpInput;
import com.elrevia.business.models.SimpleResponse;
import com.elrevia.business.models.UpdateProfileInput;
import com.elrevia.business.models.UploadGalleryImageInput;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance state: every method is static and each call builds its own Gson and
 * CallForServer objects. Concurrent requests share only the two key constants and the session read
 * from CommonObjects, and the listener passed in is the sole channel through which a result comes
 * back.
 */
public class AppHandler {

    /**
     * Multipart field name under which updateProfilePicture and uploadGalleryImage attach their
     * file; both use this one key, so the server sees the same part name for profile and gallery
     * uploads.
     */
    private static String KEY_IMAGE = "image";
    /**
     * Query parameter name for the session token. Every URL that carries it appends it right after
     * a '?', so no other query parameter may come before it; for example, token abc gives
     * "myPoints?token=abc".
     */
    private static String KEY_TOKEN = "token";

    /**
     * Posts the fields of input to the login endpoint without any token, because no session is
     * stored yet at this point. The parsed SignInResponse reaches onSignIn only when its status is
     * true.
     */
    public static void signIn(SignInInput input, final SignInListener signInListener) {
        // Shown before the request is built; the result callback hides it on every path (success,
        // server error, parse failure or transport error), so the pair stays balanced.
        CommonMethods.showProgressDialog(CommonObjects.getContext());
        String json = new Gson().toJson(input);
        // The JSON round trip turns the model's fields into form parameters with string values.
        // Gson leaves out null fields by default, so an input with one null field yields a map
        // without that key. A field holding a nested object cannot be read into a string map, so
        // Gson would throw here before any request is sent.
        Map<String, String> params = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        // CallForServer calls this notifier with an error flag and a response string. When error
        // is true, the string is passed to onError unparsed. When it is false, the string is
        // treated as JSON for SignInResponse.
        CallForServer callForServer = new CallForServer("login", new CallForServer.OnServerResultNotifier() {

            @Override
            public void onServerResultNotifier(boolean error, String response) {
                // Hidden before any listener method runs, so the dialog is already gone when the
                // listener updates the screen or starts another request.
                CommonMethods.hideProgressDialog();
                if (!error) {
                    try {
                        // Anything that goes wrong from here on is caught below: malformed JSON, a
                        // null result from an empty body, or a null errors list. The listener then
                        // gets the exception message, which can be null.
                        SignInResponse signInResponse = new Gson().fromJson(response, SignInResponse.class);
                        // status alone picks the path. true goes straight to onSignIn, and false
                        // falls through to choose one error text for onError.
                        if (signInResponse.getStatus()) {
                            signInListener.onSignIn(signInResponse);
                        } else {
                            // The first entry of errors wins over message. With errors ["Email
                            // taken", "Weak password"], onError receives only "Email taken".
                            // message is used only when the list is empty.
                            if (signInResponse.getErrors().size() != 0) {
                                signInListener.onError(signInResponse.getErrors().get(0));
                            } else {
                                signInListener.onError(signInResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        // The try also wraps the listener call, so an exception thrown inside
                        // onSignIn lands here too. A listener can therefore receive onSignIn
                        // followed by onError for the same reply.
                        signInListener.onError(e.getMessage());
                    }
                } else {
                    // Transport-level failure path: the response text from CallForServer is
                    // forwarded as the error message without any parsing.
                    signInListener.onError(response);
                }
            }
        }, params);
        // Dispatches the request through CallForServer's POST method with the params map given to
        // the constructor.
        callForServer.callForServerPost();
    }

    /**
     * Same flow as signIn, but against registerUser. It reuses SignInListener, so a successful
     * registration delivers a SignInResponse through the same onSignIn a login uses.
     */
    public static void signUp(SignUpInput input, final SignInListener signInListener) {
        CommonMethods.showProgressDialog(CommonObjects.getContext());
        String json = new Gson().toJson(input);
        Map<String, String> params = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        // No token is appended because the call is made before a session exists. The SignUpInput
        // fields flattened above are the whole request.
        CallForServer callForServer = new CallForServer("registerUser", new CallForServer.OnServerResultNotifier() {

            @Override
            public void onServerResultNotifier(boolean error, String response) {
                CommonMethods.hideProgressDialog();
                if (!error) {
                    try {
                        SignInResponse signInResponse = new Gson().fromJson(response, SignInResponse.class);
                        if (signInResponse.getStatus()) {
                            signInListener.onSignIn(signInResponse);
                        } else {
                            // Same error selection as signIn: the first element of errors if the
                            // list is non-empty, otherwise message.
                            if (signInResponse.getErrors().size() != 0) {
                                signInListener.onError(signInResponse.getErrors().get(0));
                            } else {
                                signInListener.onError(signInResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        signInListener.onError(e.getMessage());
                    }
                } else {
                    signInListener.onError(response);
                }
            }
        }, params);
        callForServer.callForServerPost();
    }

    /**
     * Shows no progress dialog and hides none in its callback, and it sends with PUT rather than
     * POST. The reply is parsed as a SignInResponse, so the caller receives it through onSignIn,
     * as with login and registration.
     */
    public static void updateProfile(UpdateProfileInput input, final SignInListener signInListener) {
        String json = new Gson().toJson(input);
        Map<String, String> params = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        // Requires a stored sign-in response: getSignInResponse().getData() is read with no null
        // check. With token abc the URL becomes "users/update?token=abc".
        CallForServer callForServer = new CallForServer("users/update" + "?" + KEY_TOKEN + "=" + CommonObjects.getSignInResponse().getData().getToken(), new CallForServer.OnServerResultNotifier() {

            @Override
            public void onServerResultNotifier(boolean error, String response) {
                if (!error) {
                    try {
                        SignInResponse signInResponse = new Gson().fromJson(response, SignInResponse.class);
                        if (signInResponse.getStatus()) {
                            signInListener.onSignIn(signInResponse);
                        } else {
                            if (signInResponse.getErrors().size() != 0) {
                                signInListener.onError(signInResponse.getErrors().get(0));
                            } else {
                                signInListener.onError(signInResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        signInListener.onError(e.getMessage());
                    }
                } else {
                    signInListener.onError(response);
                }
            }
        }, params);
        // The only call in this class sent through callForServerPut; the flattened
        // UpdateProfileInput map goes in the same constructor slot the POST calls use.
        callForServer.callForServerPut();
    }

    /**
     * Uploads one image as a multipart file under the image key. A null image is tolerated: it
     * leaves the file list empty, and the request is still sent with no file part.
     */
    public static void updateProfilePicture(File image, final ProfilePictureUpdateListener profilePictureUpdateListener) {
        CommonMethods.showProgressDialog(CommonObjects.getContext());
        ArrayList<ParamFile> params = new ArrayList<>();
        if (image != null) {
            params.add(new ParamFile(KEY_IMAGE, image));
        }
        // The token is read without a null check, so a sign-in must be stored before this is
        // called. There is no optional-token branch here, unlike uploadGalleryImage.
        CallForServer callForServer = new CallForServer("users/uploadImage" + "?" + KEY_TOKEN + "=" + CommonObjects.getSignInResponse().getData().getToken(), new CallForServer.OnServerResultNotifier() {

            @Override
            public void onServerResultNotifier(boolean error, String response) {
                CommonMethods.hideProgressDialog();
                if (!error) {
                    try {
                        // Success yields a ProfilePictureUpdateResponse; uploadGalleryImage parses
                        // the same type and reports through the same listener.
                        ProfilePictureUpdateResponse profilePictureUpdateResponse = new Gson().fromJson(response, ProfilePictureUpdateResponse.class);
                        if (profilePictureUpdateResponse.getStatus()) {
                            profilePictureUpdateListener.onProfilePictureUpdate(profilePictureUpdateResponse);
                        } else {
                            if (profilePictureUpdateResponse.getErrors().size() != 0) {
                                profilePictureUpdateListener.onError(profilePictureUpdateResponse.getErrors().get(0));
                            } else {
                                profilePictureUpdateListener.onError(profilePictureUpdateResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        profilePictureUpdateListener.onError(e.getMessage());
                    }
                } else {
                    profilePictureUpdateListener.onError(response);
                }
            }
        }, new HashMap<>(), params);
        // Sent through the file-post path with an empty text-field map, because the image list is
        // the only payload here.
        callForServer.callForServerFilePost();
    }

    /**
     * Posts the fields of ChangeCurrentPasswordInput to users/resetPassword with the session token
     * and reports through SimpleResultListener. The token is read unconditionally, so a stored
     * sign-in is a precondition.
     */
    public static void changeCurrentPassword(ChangeCurrentPasswordInput input, final SimpleResultListener simpleResultListener) {
        CommonMethods.showProgressDialog(CommonObjects.getContext());
        String json = new Gson().toJson(input);
        Map<String, String> params = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        CallForServer callForServer = new CallForServer("users/resetPassword" + "?" + KEY_TOKEN + "=" + CommonObjects.getSignInResponse().getData().getToken(), new CallForServer.OnServerResultNotifier() {

            @Override
            public void onServerResultNotifier(boolean error, String response) {
                CommonMethods.hideProgressDialog();
                if (!error) {
                    try {
                        // SimpleResponse is used only for its status, errors and message here; on
                        // success the whole object goes to onSimpleResult for the caller to
                        // inspect.
                        SimpleResponse simpleResponse = new Gson().fromJson(response, SimpleResponse.class);
                        if (simpleResponse.getStatus()) {
                            simpleResultListener.onSimpleResult(simpleResponse);
                        } else {
                            if (simpleResponse.getErrors().size() != 0) {
                                simpleResultListener.onError(simpleResponse.getErrors().get(0));
                            } else {
                                simpleResultListener.onError(simpleResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        simpleResultListener.onError(e.getMessage());
                    }
                } else {
                    simpleResultListener.onError(response);
                }
            }
        }, params);
        callForServer.callForServerPost();
    }

    /**
     * Posts the EmailInput fields to forgotPassword without any token, so it works with no stored
     * session. The dialog and error handling follow the same pattern as signIn.
     */
    public static void forgotPassword(EmailInput input, final SimpleResultListener simpleResultListener) {
        CommonMethods.showProgressDialog(CommonObjects.getContext());
        String json = new Gson().toJson(input);
        Map<String, String> params = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        CallForServer callForServer = new CallForServer("forgotPassword", new CallForServer.OnServerResultNotifier() {

            @Override
            public void onServerResultNotifier(boolean error, String response) {
                CommonMethods.hideProgressDialog();
                if (!error) {
                    try {
                        SimpleResponse simpleResponse = new Gson().fromJson(response, SimpleResponse.class);
                        if (simpleResponse.getStatus()) {
                            simpleResultListener.onSimpleResult(simpleResponse);
                        } else {
                            if (simpleResponse.getErrors().size() != 0) {
                                simpleResultListener.onError(simpleResponse.getErrors().get(0));
                            } else {
                                simpleResultListener.onError(simpleResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        simpleResultListener.onError(e.getMessage());
                    }
                } else {
                    simpleResultListener.onError(response);
                }
            }
        }, params);
        callForServer.callForServerPost();
    }

    /**
     * Fetches the top-level list from products/categories with a GET. It works signed out because
     * the token is appended only when a sign-in response exists.
     */
    public static void products(final ProductListListener categoryListListener) {
        CommonMethods.showProgressDialog(CommonObjects.getContext());
        String url = "products/categories";
        // The null check makes the token optional. Signed out, the URL stays
        // "products/categories"; signed in with token abc, it becomes
        // "products/categories?token=abc".
        if (CommonObjects.getSignInResponse() != null) {
            url += "?" + KEY_TOKEN + "=" + CommonObjects.getSignInResponse().getData().getToken();
        }
        CallForServer callForServer = new CallForServer(url, new CallForServer.OnServerResultNotifier() {

            @Override
            public void onServerResultNotifier(boolean error, String response) {
                CommonMethods.hideProgressDialog();
                if (!error) {
                    try {
                        // The category list is parsed as a ProductListResponse, the same type
                        // subProducts produces, so both feed ProductListListener.onProductList.
                        ProductListResponse categoryListResponse = new Gson().fromJson(response, ProductListResponse.class);
                        if (categoryListResponse.getStatus()) {
                            categoryListListener.onProductList(categoryListResponse);
                        } else {
                            if (categoryListResponse.getErrors().size() != 0) {
                                categoryListListener.onError(categoryListResponse.getErrors().get(0));
                            } else {
                                categoryListListener.onError(categoryListResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        categoryListListener.onError(e.getMessage());
                    }
                } else {
                    categoryListListener.onError(response);
                }
            }
        });
        // A GET carries everything in the URL; this constructor receives no params map.
        callForServer.callForServerGet();
    }

    /**
     * Fetches the children of one category. categoryId is concatenated verbatim as a path segment,
     * so "5" gives "products/subcategories/5" before the optional token is added.
     */
    public static void subProducts(final String categoryId, final ProductListListener brandListListener) {
        String url = "products/subcategories/" + categoryId;
        if (CommonObjects.getSignInResponse() != null) {
            url += "?" + KEY_TOKEN + "=" + CommonObjects.getSignInResponse().getData().getToken();
        }
        CallForServer callForServer = new CallForServer(url, new CallForServer.OnServerResultNotifier() {

            @Override
            public void onServerResultNotifier(boolean error, String response) {
                CommonMethods.hideProgressDialog();
                if (!error) {
                    try {
                        // The result is a ProductListResponse delivered through onProductList,
                        // just as in products, so one listener implementation can serve both
                        // levels.
                        ProductListResponse brandListResponse = new Gson().fromJson(response, ProductListResponse.class);
                        if (brandListResponse.getStatus()) {
                            brandListListener.onProductList(brandListResponse);
                        } else {
                            if (brandListResponse.getErrors().size() != 0) {
                                brandListListener.onError(brandListResponse.getErrors().get(0));
                            } else {
                                brandListListener.onError(brandListResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        brandListListener.onError(e.getMessage());
                    }
                } else {
                    brandListListener.onError(response);
                }
            }
        });
        callForServer.callForServerGet();
    }

    /**
     * Lists the products of one subcategory. When signed in, the URL gains the user id as an extra
     * path segment plus the token; signed out, it stays at the bare subcategory path.
     */
    public static void productsByCategory(String subCategoryId, final ProductCategoryListListener productCategoryListListener) {
        CommonMethods.showProgressDialog(CommonObjects.getContext());
        String url = "products/products_by_category/" + subCategoryId;
        if (CommonObjects.getSignInResponse() != null) {
            // Example: subcategory 7, user id 42 and token abc give
            // "products/products_by_category/7/42?token=abc"; signed out, the URL is just
            // "products/products_by_category/7". getUserData() must be non-null whenever a sign-in
            // response is stored.
            url += "/" + CommonObjects.getSignInResponse().getData().getUserData().getId() + "?" + KEY_TOKEN + "=" + CommonObjects.getSignInResponse().getData().getToken();
        }
        CallForServer callForServer = new CallForServer(url, new CallForServer.OnServerResultNotifier() {

            @Override
            public void onServerResultNotifier(boolean error, String response) {
                CommonMethods.hideProgressDialog();
                if (!error) {
                    try {
                        // Parsed as ProductCategoryListResponse, a type distinct from the
                        // ProductListResponse used by products and subProducts, with its own
                        // listener.
                        ProductCategoryListResponse productCategoryListResponse = new Gson().fromJson(response, ProductCategoryListResponse.class);
                        if (productCategoryListResponse.getStatus()) {
                            productCategoryListListener.onProductCategoryList(productCategoryListResponse);
                        } else {
                            if (productCategoryListResponse.getErrors().size() != 0) {
                                productCategoryListListener.onError(productCategoryListResponse.getErrors().get(0));
                            } else {
                                productCategoryListListener.onError(productCategoryListResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        productCategoryListListener.onError(e.getMessage());
                    }
                } else {
                    productCategoryListListener.onError(response);
                }
            }
        });
        callForServer.callForServerGet();
    }

    /**
     * Posts the AddLikeInput fields to products/addLikeDislike. The token is read without a null
     * check, so the call needs a stored sign-in.
     */
    public static void addProductLike(AddLikeInput input, final AddLikeListener callback) {
        CommonMethods.showProgressDialog(CommonObjects.getContext());
        String json = new Gson().toJson(input);
        Map<String, String> params = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        CallForServer callForServer = new CallForServer("products/addLikeDislike" + "?" + KEY_TOKEN + "=" + CommonObjects.getSignInResponse().getData().getToken(), new CallForServer.OnServerResultNotifier() {

            @Override
            public void onServerResultNotifier(boolean error, String response) {
                CommonMethods.hideProgressDialog();
                if (!error) {
                    try {
                        // The AddLikeResponse goes to onAddLike. addGalleryLike shares this type,
                        // the listener and the input model; the two differ only in the endpoint
                        // path.
                        AddLikeResponse addLikeResponse = new Gson().fromJson(response, AddLikeResponse.class);
                        if (addLikeResponse.getStatus()) {
                            callback.onAddLike(addLikeResponse);
                        } else {
                            if (addLikeResponse.getErrors().size() != 0) {
                                callback.onError(addLikeResponse.getErrors().get(0));
                            } else {
                                callback.onError(addLikeResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        callback.onError(e.getMessage());
                    }
                } else {
                    callback.onError(response);
                }
            }
        }, params);
        callForServer.callForServerPost();
    }

    /**
     * Same as addProductLike except that the path starts with gallery, so the same AddLikeInput
     * fields are posted against the gallery endpoint with a mandatory token.
     */
    public static void addGalleryLike(AddLikeInput input, final AddLikeListener callback) {
        CommonMethods.showProgressDialog(CommonObjects.getContext());
        String json = new Gson().toJson(input);
        Map<String, String> params = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        CallForServer callForServer = new CallForServer("gallery/addLikeDislike" + "?" + KEY_TOKEN + "=" + CommonObjects.getSignInResponse().getData().getToken(), new CallForServer.OnServerResultNotifier() {

            @Override
            public void onServerResultNotifier(boolean error, String response) {
                CommonMethods.hideProgressDialog();
                if (!error) {
                    try {
                        AddLikeResponse addLikeResponse = new Gson().fromJson(response, AddLikeResponse.class);
                        if (addLikeResponse.getStatus()) {
                            callback.onAddLike(addLikeResponse);
                        } else {
                            if (addLikeResponse.getErrors().size() != 0) {
                                callback.onError(addLikeResponse.getErrors().get(0));
                            } else {
                                callback.onError(addLikeResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        callback.onError(e.getMessage());
                    }
                } else {
                    callback.onError(response);
                }
            }
        }, params);
        callForServer.callForServerPost();
    }

    /**
     * Builds the gallery URL the same way productsByCategory does: the user id segment and the
     * token are added only when signed in, giving for example "gallery/42?token=abc", or bare
     * "gallery" when signed out.
     */
    public static void galleryList(final GalleryListListener galleryListListener) {
        CommonMethods.showProgressDialog(CommonObjects.getContext());
        String url = "gallery";
        if (CommonObjects.getSignInResponse() != null) {
            url += "/" + CommonObjects.getSignInResponse().getData().getUserData().getId() + "?" + KEY_TOKEN + "=" + CommonObjects.getSignInResponse().getData().getToken();
        }
        CallForServer callForServer = new CallForServer(url, new CallForServer.OnServerResultNotifier() {

            @Override
            public void onServerResultNotifier(boolean error, String response) {
                CommonMethods.hideProgressDialog();
                if (!error) {
                    try {
                        // On success the whole GalleryListResponse goes to onGalleryList; this
                        // class does no filtering or paging.
                        GalleryListResponse galleryListResponse = new Gson().fromJson(response, GalleryListResponse.class);
                        if (galleryListResponse.getStatus()) {
                            galleryListListener.onGalleryList(galleryListResponse);
                        } else {
                            if (galleryListResponse.getErrors().size() != 0) {
                                galleryListListener.onError(galleryListResponse.getErrors().get(0));
                            } else {
                                galleryListListener.onError(galleryListResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        galleryListListener.onError(e.getMessage());
                    }
                } else {
                    galleryListListener.onError(response);
                }
            }
        });
        callForServer.callForServerGet();
    }

    /**
     * Combines text fields and a file in one multipart post. The UploadGalleryImageInput is
     * flattened into params, and file, when non-null, is attached under the image key.
     */
    public static void uploadGalleryImage(UploadGalleryImageInput image, File file, final ProfilePictureUpdateListener profilePictureUpdateListener) {
        CommonMethods.showProgressDialog(CommonObjects.getContext());
        String json = new Gson().toJson(image);
        // Same flatten-through-JSON step as the plain posts, so null fields of the input are left
        // out of the text part rather than sent as empty values.
        Map<String, String> params = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        ArrayList<ParamFile> files = new ArrayList<>();
        if (file != null) {
            files.add(new ParamFile(KEY_IMAGE, file));
        }
        String url = "gallery/upload";
        // The token is optional here, unlike in updateProfilePicture, so the upload is sent even
        // when no session is stored.
        if(CommonObjects.getSignInResponse() != null){
            url += "?" + KEY_TOKEN + "=" + CommonObjects.getSignInResponse().getData().getToken();
        }
        CallForServer callForServer = new CallForServer(url, new CallForServer.OnServerResultNotifier() {

            @Override
            public void onServerResultNotifier(boolean error, String response) {
                CommonMethods.hideProgressDialog();
                if (!error) {
                    try {
                        ProfilePictureUpdateResponse profilePictureUpdateResponse = new Gson().fromJson(response, ProfilePictureUpdateResponse.class);
                        if (profilePictureUpdateResponse.getStatus()) {
                            profilePictureUpdateListener.onProfilePictureUpdate(profilePictureUpdateResponse);
                        } else {
                            if (profilePictureUpdateResponse.getErrors().size() != 0) {
                                profilePictureUpdateListener.onError(profilePictureUpdateResponse.getErrors().get(0));
                            } else {
                                profilePictureUpdateListener.onError(profilePictureUpdateResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        profilePictureUpdateListener.onError(e.getMessage());
                    }
                } else {
                    profilePictureUpdateListener.onError(response);
                }
            }
        }, params, files);
        // Uses the file-post path with both collections filled, whereas updateProfilePicture
        // passes an empty text map.
        callForServer.callForServerFilePost();
    }

    /**
     * Fetches from orders/myOrders with a GET. No user id is placed in the URL; the only per-user
     * part is the token, and it is added only when signed in.
     */
    public static void myOrderList(final MyOrderListListener myOrderListListener) {
        CommonMethods.showProgressDialog(CommonObjects.getContext());
        String url = "orders/myOrders";
        if (CommonObjects.getSignInResponse() != null) {
            url += "?" + KEY_TOKEN + "=" + CommonObjects.getSignInResponse().getData().getToken();
        }
        CallForServer callForServer = new CallForServer(url, new CallForServer.OnServerResultNotifier() {

            @Override
            public void onServerResultNotifier(boolean error, String response) {
                CommonMethods.hideProgressDialog();
                if (!error) {
                    try {
                        MyOrderListResponse myOrderListResponse = new Gson().fromJson(response, MyOrderListResponse.class);
                        if (myOrderListResponse.getStatus()) {
                            myOrderListListener.onMyOrderList(myOrderListResponse);
                        } else {
                            if (myOrderListResponse.getErrors().size() != 0) {
                                myOrderListListener.onError(myOrderListResponse.getErrors().get(0));
                            } else {
                                myOrderListListener.onError(myOrderListResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        myOrderListListener.onError(e.getMessage());
                    }
                } else {
                    myOrderListListener.onError(response);
                }
            }
        });
        callForServer.callForServerGet();
    }

    /**
     * orderId is appended verbatim as a path segment, for example "orders/19?token=abc". The reply
     * is parsed as a single MyOrderResponse, not a list.
     */
    public static void orderDetail(String orderId, final MyOrderListener myOrderListener) {
        CommonMethods.showProgressDialog(CommonObjects.getContext());
        String url = "orders/" + orderId;
        if (CommonObjects.getSignInResponse() != null) {
            url += "?" + KEY_TOKEN + "=" + CommonObjects.getSignInResponse().getData().getToken();
        }
        CallForServer callForServer = new CallForServer(url, new CallForServer.OnServerResultNotifier() {

            @Override
            public void onServerResultNotifier(boolean error, String response) {
                CommonMethods.hideProgressDialog();
                if (!error) {
                    try {
                        MyOrderResponse myOrderResponse = new Gson().fromJson(response, MyOrderResponse.class);
                        if (myOrderResponse.getStatus()) {
                            myOrderListener.onMyOrder(myOrderResponse);
                        } else {
                            if (myOrderResponse.getErrors().size() != 0) {
                                myOrderListener.onError(myOrderResponse.getErrors().get(0));
                            } else {
                                myOrderListener.onError(myOrderResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        myOrderListener.onError(e.getMessage());
                    }
                } else {
                    myOrderListener.onError(response);
                }
            }
        });
        callForServer.callForServerGet();
    }

    /**
     * Identifies the caller by device as well as by session: device_id is always sent, user_id is
     * added when signed in, and no token is appended at all.
     */
    public static void messagesList(final MessagesListListener messagesListListener) {
        CommonMethods.showProgressDialog(CommonObjects.getContext());
        // This URL already holds a '?' for device_id, so any later parameter must join with '&',
        // as the user_id branch below does.
        String url = "messages/getMessages" + "?" + "device_id" + "=" + CommonMethods.getUDID(CommonObjects.getContext());
        if (CommonObjects.getSignInResponse() != null) {
            // Example: device id d1 and user id 42 give
            // "messages/getMessages?device_id=d1&user_id=42"; signed out, the URL ends after
            // device_id.
            url += "&" + "user_id" + "=" + CommonObjects.getSignInResponse().getData().getUserData().getId();
        }
        CallForServer callForServer = new CallForServer(url, new CallForServer.OnServerResultNotifier() {

            @Override
            public void onServerResultNotifier(boolean error, String response) {
                CommonMethods.hideProgressDialog();
                if (!error) {
                    try {
                        MessagesResponse messagesResponse = new Gson().fromJson(response, MessagesResponse.class);
                        if (messagesResponse.getStatus()) {
                            messagesListListener.onMessageList(messagesResponse);
                        } else {
                            if (messagesResponse.getErrors().size() != 0) {
                                messagesListListener.onError(messagesResponse.getErrors().get(0));
                            } else {
                                messagesListListener.onError(messagesResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        messagesListListener.onError(e.getMessage());
                    }
                } else {
                    messagesListListener.onError(response);
                }
            }
        });
        callForServer.callForServerGet();
    }

    /**
     * Posts the MessageInput fields to messages/send, adding the token only when a session exists,
     * so a message can be sent signed out.
     */
    public static void sendMessage(MessageInput input, final SendMessageListener sendMessageListener) {
        CommonMethods.showProgressDialog(CommonObjects.getContext());
        String json = new Gson().toJson(input);
        Map<String, String> params = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        String url = "messages/send";
        if (CommonObjects.getSignInResponse() != null) {
            url += "?" + KEY_TOKEN + "=" + CommonObjects.getSignInResponse().getData().getToken();
        }
        CallForServer callForServer = new CallForServer(url, new CallForServer.OnServerResultNotifier() {

            @Override
            public void onServerResultNotifier(boolean error, String response) {
                CommonMethods.hideProgressDialog();
                if (!error) {
                    try {
                        SendMessageResponse sendMessageResponse = new Gson().fromJson(response, SendMessageResponse.class);
                        if (sendMessageResponse.getStatus()) {
                            sendMessageListener.onSendMessage(sendMessageResponse);
                        } else {
                            if (sendMessageResponse.getErrors().size() != 0) {
                                sendMessageListener.onError(sendMessageResponse.getErrors().get(0));
                            } else {
                                sendMessageListener.onError(sendMessageResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        sendMessageListener.onError(e.getMessage());
                    }
                } else {
                    sendMessageListener.onError(response);
                }
            }
        }, params);
        callForServer.callForServerPost();
    }

    /**
     * The input is not flattened into fields as in the other posts. Its whole JSON text travels as
     * the value of one parameter named input, so any nested structure inside PlaceOrderInput stays
     * intact within that string.
     */
    public static void orderPlace(PlaceOrderInput input, final PlaceOrderListener placeOrderListener) {
        CommonMethods.showProgressDialog(CommonObjects.getContext());
        Map<String, String> params = new HashMap<>();
        // Produces a map with exactly one key, input. The server must parse this value as JSON
        // itself; a field-by-field form body is never sent for orders.
        params.put("input", new Gson().toJson(input));
        String url = "orders/place_order";
        if (CommonObjects.getSignInResponse() != null) {
            url += "?" + KEY_TOKEN + "=" + CommonObjects.getSignInResponse().getData().getToken();
        }
        CallForServer callForServer = new CallForServer(url, new CallForServer.OnServerResultNotifier() {

            @Override
            public void onServerResultNotifier(boolean error, String response) {
                CommonMethods.hideProgressDialog();
                if (!error) {
                    try {
                        PlaceOrderResponse placeOrderResponse = new Gson().fromJson(response, PlaceOrderResponse.class);
                        if (placeOrderResponse.getStatus()) {
                            placeOrderListener.onPlaceOrder(placeOrderResponse);
                        } else {
                            if (placeOrderResponse.getErrors().size() != 0) {
                                placeOrderListener.onError(placeOrderResponse.getErrors().get(0));
                            } else {
                                placeOrderListener.onError(placeOrderResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        placeOrderListener.onError(e.getMessage());
                    }
                } else {
                    placeOrderListener.onError(response);
                }
            }
        }, params);
        callForServer.callForServerPost();
    }

    /**
     * Reads from myPoints with a GET, appending the token only when signed in, and hands the
     * parsed PointsResponse to onPoints.
     */
    public static void getPoints(final PointsListener pointsListener) {
        CommonMethods.showProgressDialog(CommonObjects.getContext());
        String url = "myPoints";
        if (CommonObjects.getSignInResponse() != null) {
            url += "?" + KEY_TOKEN + "=" + CommonObjects.getSignInResponse().getData().getToken();
        }
        CallForServer callForServer = new CallForServer(url, new CallForServer.OnServerResultNotifier() {

            @Override
            public void onServerResultNotifier(boolean error, String response) {
                CommonMethods.hideProgressDialog();
                if (!error) {
                    try {
                        PointsResponse pointsResponse = new Gson().fromJson(response, PointsResponse.class);
                        if (pointsResponse.getStatus()) {
                            pointsListener.onPoints(pointsResponse);
                        } else {
                            if (pointsResponse.getErrors().size() != 0) {
                                pointsListener.onError(pointsResponse.getErrors().get(0));
                            } else {
                                pointsListener.onError(pointsResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        pointsListener.onError(e.getMessage());
                    }
                } else {
                    pointsListener.onError(response);
                }
            }
        });
        callForServer.callForServerGet();
    }

    /**
     * Calls redeem with a GET that carries no parameters other than the optional token, and
     * reports the outcome through SimpleResultListener, like the password calls.
     */
    public static void redeem(final SimpleResultListener simpleResultListener) {
        CommonMethods.showProgressDialog(CommonObjects.getContext());
        String url = "redeem";
        if (CommonObjects.getSignInResponse() != null) {
            url += "?" + KEY_TOKEN + "=" + CommonObjects.getSignInResponse().getData().getToken();
        }
        CallForServer callForServer = new CallForServer(url, new CallForServer.OnServerResultNotifier() {

            @Override
            public void onServerResultNotifier(boolean error, String response) {
                CommonMethods.hideProgressDialog();
                if (!error) {
                    try {
                        SimpleResponse simpleResponse = new Gson().fromJson(response, SimpleResponse.class);
                        if (simpleResponse.getStatus()) {
                            simpleResultListener.onSimpleResult(simpleResponse);
                        } else {
                            if (simpleResponse.getErrors().size() != 0) {
                                simpleResultListener.onError(simpleResponse.getErrors().get(0));
                            } else {
                                simpleResultListener.onError(simpleResponse.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        simpleResultListener.onError(e.getMessage());
                    }
                } else {
                    simpleResultListener.onError(response);
                }
            }
        });
        callForServer.callForServerGet();
    }

    /**
     * Callback pair used by signIn, signUp and updateProfile. Exactly one method fires per reply,
     * except when onSignIn itself throws, in which case onError follows it.
     */
    public interface SignInListener {

        void onSignIn(SignInResponse signInResponse);

        void onError(String message);
    }

    /**
     * Shared by updateProfilePicture and uploadGalleryImage, both of which parse their reply as a
     * ProfilePictureUpdateResponse.
     */
    public interface ProfilePictureUpdateListener {

        void onProfilePictureUpdate(ProfilePictureUpdateResponse profilePictureUpdateResponse);

        void onError(String message);
    }

    /**
     * Shared by changeCurrentPassword, forgotPassword and redeem, whose replies all parse as
     * SimpleResponse.
     */
    public interface SimpleResultListener {

        void onSimpleResult(SimpleResponse simpleResponse);

        /**
         * message is the first server error, the server message, the transport error text or an
         * exception message; in the exception case it may be null.
         */
        void onError(String message);
    }

    /**
     * Shared by products and subProducts; both deliver a ProductListResponse.
     */
    public interface ProductListListener {

        void onProductList(ProductListResponse productListResponse);

        void onError(String message);
    }

    /**
     * Used only by productsByCategory.
     */
    public interface ProductCategoryListListener {

        void onProductCategoryList(ProductCategoryListResponse productCategoryListResponse);

        void onError(String message);
    }

    /**
     * Shared by addProductLike and addGalleryLike.
     */
    public interface AddLikeListener {

        void onAddLike(AddLikeResponse addLikeResponse);

        void onError(String message);
    }

    /**
     * Used only by galleryList; the success call receives the full parsed gallery reply.
     */
    public interface GalleryListListener {

        void onGalleryList(GalleryListResponse galleryListResponse);

        void onError(String message);
    }

    /**
     * Used only by myOrderList.
     */
    public interface MyOrderListListener {

        void onMyOrderList(MyOrderListResponse myOrderListResponse);

        void onError(String message);
    }

    /**
     * Used only by orderDetail, which delivers one order per reply.
     */
    public interface MyOrderListener {

        void onMyOrder(MyOrderResponse myOrderResponse);

        void onError(String message);
    }

    /**
     * Used only by sendMessage.
     */
    public interface SendMessageListener {

        void onSendMessage(SendMessageResponse sendMessageResponse);

        void onError(String message);
    }

    /**
     * Used only by messagesList, whose URL is keyed by device id and optionally user id.
     */
    public interface MessagesListListener {

        void onMessageList(MessagesResponse messagesResponse);

        void onError(String message);
    }

    /**
     * Used only by orderPlace, whose request wraps the whole input as one JSON string.
     */
    public interface PlaceOrderListener {

        void onPlaceOrder(PlaceOrderResponse placeOrderResponse);

        void onError(String message);
    }

    /**
     * Used only by getPoints.
     */
    public interface PointsListener {

        void onPoints(PointsResponse pointsResponse);

        void onError(String message);
    }

}

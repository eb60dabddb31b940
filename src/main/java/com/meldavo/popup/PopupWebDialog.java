package com.meldavo.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.DashboardActivity;
import com.meldavo.R;
import com.meldavo.controller.ActionController;
import com.meldavo.controller.ActionControllerFactory;
import com.meldavo.httpclient.MeldavoHttpClient;
import com.meldavo.models.Action;
import com.meldavo.models.AppPref;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.LTWProgressDialog;
import com.meldavo.util.StringConstant;

public class PopupWebDialog extends Dialog {

	private static final String TAG = "PopupWebDialog";
	private WebView mwebView;
	private ImageView mivClose;
	/**
	 * Read only for isExcudleFromDynamicPath(). When that returns true, the dynamic path is not
	 * advanced, and the same flag is handed to spawnWebviewActivity. The title and URL come from
	 * StringConstant.curWebAdAction instead, so that global must be set before onCreate runs.
	 */
	private Action moAction;

	/**
	 * Holds the starting URL after parameters are appended; links followed later use local
	 * variables instead.
	 */
	private String msUrl;

	/**
	 * Used for sounds and intents. It is also cast to DashboardActivity whenever an action
	 * controller is built or executed, so any branch that advances a path needs a
	 * DashboardActivity here.
	 */
	private Activity mActivity;

	/**
	 * Only stores its arguments. Views and the WebView are set up in onCreate, which the Dialog
	 * framework calls when the dialog is first created or shown.
	 */
	public PopupWebDialog(Activity context, Action oAction) {
		super(context);
		this.mActivity = context;
		moAction = oAction;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform requires window features to be requested before setContentView. The layout
		// supplies its own web_title TextView in place of the system title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_web);
		// Outside touches do nothing. The back key can still cancel the dialog, which runs the
		// dismiss listener below but advances no path.
		setCanceledOnTouchOutside(false);
		// The transparent background and WRAP_CONTENT size let the popup_web layout decide the
		// visible shape and size.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		TextView tvTitle = (TextView) findViewById(R.id.web_title);
		// The title comes from the global curWebAdAction, not from the Action passed to the
		// constructor.
		tvTitle.setText(StringConstant.curWebAdAction.getTitle());
		mwebView = (WebView) findViewById(R.id.WebView);
		mivClose = (ImageView) findViewById(R.id.btn_close);
		// Plays the button sound, closes the dialog, then advances whichever path is active, in
		// that order.
		mivClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlaySoundEffects.playSound(mActivity,
						PlaySoundEffects.ALL_BUTTONS);
				dismiss();
				// The compound path takes precedence: while onCompoundPath is true, the dynamic
				// branch is not reached even if onDynamicPath is also true. The same two-branch
				// advance recurs in most link branches below.
				if (StringConstant.onCompoundPath) {
					FunctionsHelper.PostNextCompoundPathState();
					Action oAction = StringConstant.compoundPathAction;
					if (oAction != null) {
						// The factory is created on first use and stored in the shared
						// StringConstant field, so later callers reuse the same instance.
						if (StringConstant.actionControllerFactory == null) {
							StringConstant.actionControllerFactory = new ActionControllerFactory();
						}
						// The controller is chosen by the action's type. It is built and run with
						// only the activity and the action supplied, and nulls for the other
						// arguments.
						ActionController oActionController = StringConstant.actionControllerFactory
								.construct((DashboardActivity) mActivity, null,
										null, oAction.getType());
						oActionController.execute(
								(DashboardActivity) mActivity, null, null, null,
								oAction);
					}
				} else if (!moAction.isExcudleFromDynamicPath()
						&& StringConstant.onDynamicPath) {
					FunctionsHelper.PostNextDynamicPathState();
					Action oAction = StringConstant.actionList.get("dynamic_path");
					if (oAction != null) {
						if (StringConstant.actionControllerFactory == null) {
							StringConstant.actionControllerFactory = new ActionControllerFactory();
						}
						ActionController oActionController = StringConstant.actionControllerFactory
								.construct((DashboardActivity) mActivity, null,
										null, oAction.getType());
						oActionController.execute(
								(DashboardActivity) mActivity, null, null, null,
								oAction);
					}
				}
			}
		});

		// Setting dlgWeb on show, not in the constructor, means the global only ever points at a
		// dialog that has been displayed.
		this.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				StringConstant.dlgWeb = PopupWebDialog.this;

			}
		});

		// Clears the global handle on any dismissal, including a cancel from the back key.
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				StringConstant.dlgWeb = null;
			}
		});

		FunctionsHelper.getMacAddress(mActivity);

		// The initial URL goes through the same appendAdditionParam step that is later applied to
		// links opened in a separate activity.
		msUrl = StringConstant.curWebAdAction.getUrl();

		msUrl = MeldavoHttpClient.appendAdditionParam(mActivity, msUrl);

		FunctionsHelper.Log((byte) 1, TAG, "url:" + msUrl);

		WebSettings ws = mwebView.getSettings();
		ws.setJavaScriptEnabled(true);
		// The overscroll effect appears only when the page is larger than the view.
		mwebView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		mwebView.setPadding(0, 0, 0, 0);

		mwebView.loadUrl(msUrl);
		// Logs the event each time onCreate runs, which is once per dialog instance.
		AnalyticsManager.getInstance().LogEvent("NativeInterstitial - Web");

		mwebView.setWebViewClient(new WebViewClient() {

			// Returning true stops the WebView from loading the link itself; returning false lets
			// it load inside this dialog. Every branch that opens something elsewhere sets
			// bHandle, and only http links on the meldavo.net host fall through with false.
			@Override
			public boolean shouldOverrideUrlLoading(WebView wv, String sUrl) {

				// Starts false, so a link matching none of the prefixes below, for example an
				// unknown custom scheme, is left for the WebView to load itself.
				boolean bHandle = false;

				FunctionsHelper.Log((byte) 3, TAG, "url : " + sUrl);

				// startsWith("http") also matches https links, so both enter this branch.
				if (sUrl.startsWith("http")) {
					// open in webview
					if (-1 != sUrl.indexOf("uuid=undefined")) {
						// Reached when the link contains the literal text uuid=undefined. The
						// dialog closes, the path advances, and the link reopens in a separate
						// webview activity with the stored UUID filled in.
						dismiss();
						if (StringConstant.onCompoundPath) {
							FunctionsHelper.PostNextCompoundPathState();
							Action oAction = StringConstant.compoundPathAction;
							if (oAction != null) {
								if (StringConstant.actionControllerFactory == null) {
									StringConstant.actionControllerFactory = new ActionControllerFactory();
								}
								ActionController oActionController = StringConstant.actionControllerFactory
										.construct((DashboardActivity) mActivity,
												null, null, oAction.getType());
								oActionController.execute(
										(DashboardActivity) mActivity, null, null,
										null, oAction);
							}
						} else if (!moAction.isExcudleFromDynamicPath()
								&& StringConstant.onDynamicPath) {
							FunctionsHelper.PostNextDynamicPathState();
							Action oAction = StringConstant.actionList.get("dynamic_path");
							if (oAction != null) {
								if (StringConstant.actionControllerFactory == null) {
									StringConstant.actionControllerFactory = new ActionControllerFactory();
								}
								ActionController oActionController = StringConstant.actionControllerFactory
										.construct((DashboardActivity) mActivity,
												null, null, oAction.getType());
								oActionController.execute(
										(DashboardActivity) mActivity, null, null,
										null, oAction);
							}
						}
						sUrl = sUrl.replace("undefined", AppPref.getInstance()
								.getUUID());

						sUrl = MeldavoHttpClient
								.appendAdditionParam(mActivity, sUrl);

						FunctionsHelper.spawnWebviewActivity(mActivity,
								moAction.isExcudleFromDynamicPath(), sUrl);
						bHandle = true;
					} else {
						if (sUrl.indexOf("http://www.meldavo.net") != 0) {

							dismiss();

							if (StringConstant.onCompoundPath) {
								FunctionsHelper.PostNextCompoundPathState();
								Action oAction = StringConstant.compoundPathAction;
								if (oAction != null) {
									if (StringConstant.actionControllerFactory == null) {
										StringConstant.actionControllerFactory = new ActionControllerFactory();
									}
									ActionController oActionController = StringConstant.actionControllerFactory
											.construct(
													(DashboardActivity) mActivity,
													null, null, oAction
															.getType());
									oActionController.execute(
											(DashboardActivity) mActivity, null,
											null, null, oAction);
								}
							} else if (!moAction.isExcudleFromDynamicPath()
									&& StringConstant.onDynamicPath) {
								FunctionsHelper.PostNextDynamicPathState();
								Action oAction = StringConstant.actionList.get("dynamic_path");
								if (oAction != null) {
									if (StringConstant.actionControllerFactory == null) {
										StringConstant.actionControllerFactory = new ActionControllerFactory();
									}
									ActionController oActionController = StringConstant.actionControllerFactory
											.construct(
													(DashboardActivity) mActivity,
													null, null, oAction
															.getType());
									oActionController.execute(
											(DashboardActivity) mActivity, null,
											null, null, oAction);
								}
							}

							// Parameters are appended only to the copy that is opened; sUrl itself
							// is left unchanged.
							String url = MeldavoHttpClient
									.appendAdditionParam(mActivity, sUrl);

							FunctionsHelper.spawnWebviewActivity(mActivity,
									moAction.isExcudleFromDynamicPath(), url);
							bHandle = true;
						}
					}
				} else if (sUrl.indexOf("market://details") == 0) {
					// open in Google Play
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(sUrl));
					mActivity.startActivity(intent);
					dismiss();

					if (StringConstant.onCompoundPath) {
						FunctionsHelper.PostNextCompoundPathState();
						Action oAction = StringConstant.compoundPathAction;
						if (oAction != null) {
							if (StringConstant.actionControllerFactory == null) {
								StringConstant.actionControllerFactory = new ActionControllerFactory();
							}
							ActionController oActionController = StringConstant.actionControllerFactory
									.construct((DashboardActivity) mActivity,
											null, null, oAction.getType());
							oActionController.execute(
									(DashboardActivity) mActivity, null, null,
									null, oAction);
						}
					} else if (!moAction.isExcudleFromDynamicPath()
							&& StringConstant.onDynamicPath) {
						FunctionsHelper.PostNextDynamicPathState();
						Action oAction = StringConstant.actionList.get("dynamic_path");
						if (oAction != null) {
							if (StringConstant.actionControllerFactory == null) {
								StringConstant.actionControllerFactory = new ActionControllerFactory();
							}
							ActionController oActionController = StringConstant.actionControllerFactory
									.construct((DashboardActivity) mActivity,
											null, null, oAction.getType());
							oActionController.execute(
									(DashboardActivity) mActivity, null, null,
									null, oAction);
						}
					}

					bHandle = true;
				} else {
					int id = sUrl.indexOf("ltwexternal://");
					int ids = sUrl.indexOf("ltwexternals://");
					int idr = sUrl.indexOf("ltwexternalr://");

					if (id == 0) {
						// open in Browser
						String url = sUrl.replace("ltwexternal", "http");
						Intent intent;
						// If startActivity throws, the dismiss and the path advance are skipped
						// and the error is logged. bHandle is still set to true, so the WebView
						// never tries the custom scheme.
						try {
							intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							mActivity.startActivity(intent);
							dismiss();
							if (StringConstant.onCompoundPath) {
								FunctionsHelper.PostNextCompoundPathState();
								Action oAction = StringConstant.compoundPathAction;
								if (oAction != null) {
									if (StringConstant.actionControllerFactory == null) {
										StringConstant.actionControllerFactory = new ActionControllerFactory();
									}
									ActionController oActionController = StringConstant.actionControllerFactory
											.construct(
													(DashboardActivity) mActivity,
													null, null, oAction
															.getType());
									oActionController.execute(
											(DashboardActivity) mActivity, null,
											null, null, oAction);
								}
							} else if (!moAction.isExcudleFromDynamicPath()
									&& StringConstant.onDynamicPath) {
								FunctionsHelper.PostNextDynamicPathState();
								Action oAction = StringConstant.actionList.get("dynamic_path");
								if (oAction != null) {
									if (StringConstant.actionControllerFactory == null) {
										StringConstant.actionControllerFactory = new ActionControllerFactory();
									}
									ActionController oActionController = StringConstant.actionControllerFactory
											.construct(
													(DashboardActivity) mActivity,
													null, null, oAction
															.getType());
									oActionController.execute(
											(DashboardActivity) mActivity, null,
											null, null, oAction);
								}
							}
						} catch (Exception e) {
							FunctionsHelper.Log((byte) 1, TAG, e);
						}
						bHandle = true;
					} else if (ids == 0) {
						// open in Browser over https
						String url = sUrl.replace("ltwexternals", "https");
						Intent intent;
						try {
							intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							mActivity.startActivity(intent);
							dismiss();
							if (StringConstant.onCompoundPath) {
								FunctionsHelper.PostNextCompoundPathState();
								Action oAction = StringConstant.compoundPathAction;
								if (oAction != null) {
									if (StringConstant.actionControllerFactory == null) {
										StringConstant.actionControllerFactory = new ActionControllerFactory();
									}
									ActionController oActionController = StringConstant.actionControllerFactory
											.construct(
													(DashboardActivity) mActivity,
													null, null, oAction
															.getType());
									oActionController.execute(
											(DashboardActivity) mActivity, null,
											null, null, oAction);
								}
							} else if (!moAction.isExcudleFromDynamicPath()
									&& StringConstant.onDynamicPath) {
								FunctionsHelper.PostNextDynamicPathState();
								Action oAction = StringConstant.actionList.get("dynamic_path");
								if (oAction != null) {
									if (StringConstant.actionControllerFactory == null) {
										StringConstant.actionControllerFactory = new ActionControllerFactory();
									}
									ActionController oActionController = StringConstant.actionControllerFactory
											.construct(
													(DashboardActivity) mActivity,
													null, null, oAction
															.getType());
									oActionController.execute(
											(DashboardActivity) mActivity, null,
											null, null, oAction);
								}
							}
						} catch (Exception e) {
							FunctionsHelper.Log((byte) 1, TAG, e);
						}
						bHandle = true;
					} else if (idr == 0) {
						// open in Browser without advancing the path
						String url = sUrl.replace("ltwexternalr", "http");
						Intent intent;
						try {
							intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							mActivity.startActivity(intent);
							// Only the dialog closes; if startActivity throws, the dialog stays
							// open and the error is logged.
							dismiss();
						} catch (Exception e) {
							FunctionsHelper.Log((byte) 1, TAG, e);
						}
						bHandle = true;
					} else if (sUrl.startsWith("meldavo")) {

						try {
							Uri oUri = Uri.parse(sUrl);
							if (sUrl.startsWith("meldavo://redirect")) {
								String url = oUri.getQueryParameter("url");
								if (!url.startsWith("http://") && !url.startsWith("https://")) {
									url = "http://" + url;
								}

								url = MeldavoHttpClient
										.appendAdditionParam(mActivity, url);

								// The dialog closes and the path advances before the target opens
								// in a separate webview activity with the same exclusion flag.
								dismiss();
								if (StringConstant.onCompoundPath) {
									FunctionsHelper.PostNextCompoundPathState();
									Action oAction = StringConstant.compoundPathAction;
									if (oAction != null) {
										if (StringConstant.actionControllerFactory == null) {
											StringConstant.actionControllerFactory = new ActionControllerFactory();
										}
										ActionController oActionController = StringConstant.actionControllerFactory
												.construct(
														(DashboardActivity) mActivity,
														null, null, oAction
																.getType());
										oActionController.execute(
												(DashboardActivity) mActivity,
												null, null, null, oAction);
									}
								} else if (!moAction
										.isExcudleFromDynamicPath()
										&& StringConstant.onDynamicPath) {
									FunctionsHelper.PostNextDynamicPathState();
									Action oAction = StringConstant.actionList.get("dynamic_path");
									if (oAction != null) {
										if (StringConstant.actionControllerFactory == null) {
											StringConstant.actionControllerFactory = new ActionControllerFactory();
										}
										ActionController oActionController = StringConstant.actionControllerFactory
												.construct(
														(DashboardActivity) mActivity,
														null, null, oAction
																.getType());
										oActionController.execute(
												(DashboardActivity) mActivity,
												null, null, null, oAction);
									}
								}
								FunctionsHelper
										.spawnWebviewActivity(mActivity,
												moAction
														.isExcudleFromDynamicPath(),
												url);

								bHandle = true;
							} else if (sUrl.startsWith("meldavo://open")) {

								// This branch only closes the dialog and advances the path;
								// nothing else is opened. The handled result comes from the
								// assignment after the try block.
								dismiss();

								if (StringConstant.onCompoundPath) {
									FunctionsHelper.PostNextCompoundPathState();
									Action oAction = StringConstant.compoundPathAction;
									if (oAction != null) {
										if (StringConstant.actionControllerFactory == null) {
											StringConstant.actionControllerFactory = new ActionControllerFactory();
										}
										ActionController oActionController = StringConstant.actionControllerFactory
												.construct(
														(DashboardActivity) mActivity,
														null, null, oAction
																.getType());
										oActionController.execute(
												(DashboardActivity) mActivity,
												null, null, null, oAction);
									}
								} else if (!moAction
										.isExcudleFromDynamicPath()
										&& StringConstant.onDynamicPath) {
									FunctionsHelper.PostNextDynamicPathState();
									Action oAction = StringConstant.actionList.get("dynamic_path");
									if (oAction != null) {
										if (StringConstant.actionControllerFactory == null) {
											StringConstant.actionControllerFactory = new ActionControllerFactory();
										}

										ActionController oActionController = StringConstant.actionControllerFactory
												.construct(
														(DashboardActivity) mActivity,
														null, null, oAction
																.getType());
										oActionController.execute(
												(DashboardActivity) mActivity,
												null, null, null, oAction);
									}
								}
							} else if (sUrl
									.startsWith("meldavo://continue")
									|| sUrl.startsWith("meldavo://done")) {
								// continue and done behave exactly like open: the dialog closes,
								// the path advances, and nothing else is opened.
								dismiss();

								if (StringConstant.onCompoundPath) {
									FunctionsHelper.PostNextCompoundPathState();
									Action oAction = StringConstant.compoundPathAction;
									if (oAction != null) {
										if (StringConstant.actionControllerFactory == null) {
											StringConstant.actionControllerFactory = new ActionControllerFactory();
										}
										ActionController oActionController = StringConstant.actionControllerFactory
												.construct(
														(DashboardActivity) mActivity,
														null, null, oAction
																.getType());
										oActionController.execute(
												(DashboardActivity) mActivity,
												null, null, null, oAction);
									}
								} else if (!moAction
										.isExcudleFromDynamicPath()
										&& StringConstant.onDynamicPath) {
									FunctionsHelper.PostNextDynamicPathState();
									Action oAction = StringConstant.actionList.get("dynamic_path");
									if (oAction != null) {
										if (StringConstant.actionControllerFactory == null) {
											StringConstant.actionControllerFactory = new ActionControllerFactory();
										}

										ActionController oActionController = StringConstant.actionControllerFactory
												.construct(
														(DashboardActivity) mActivity,
														null, null, oAction
																.getType());
										oActionController.execute(
												(DashboardActivity) mActivity,
												null, null, null, oAction);
									}
								}
							} else if (sUrl.startsWith("meldavo://tabs")) {
								/************* switch to tabs view **************/
								dismiss();
								// Instead of posting a next state, this clears the dynamic path
								// fields: always when on a compound path, and otherwise only for a
								// non-excluded action on a dynamic path. Compound path fields are
								// left as they are.
								if (StringConstant.onCompoundPath) {
									StringConstant.curDynamicPathAction = null;
									StringConstant.onDynamicPath = false;
								} else if (!moAction
										.isExcudleFromDynamicPath()
										&& StringConstant.onDynamicPath) {
									StringConstant.curDynamicPathAction = null;
									StringConstant.onDynamicPath = false;
								}
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(sUrl));
								mActivity.startActivity(intent);

								bHandle = true;
							} else if (sUrl
									.startsWith("meldavo://action")) {
								// This branch posts the next path state but does not run a
								// controller. The intent carries the STAY_ON_PATH extra set to
								// true only when one of the two path conditions held.
								dismiss();

								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(sUrl));

								if (StringConstant.onCompoundPath) {
									FunctionsHelper
											.PostNextCompoundPathState();
									intent.putExtra(
											"INTENT_EXTRA_DASHBOARD_DAILY_STATUS_STAY_ON_PATH",
											true);
								} else if (!moAction
										.isExcudleFromDynamicPath()
										&& StringConstant.onDynamicPath) {
									Log.e(TAG,
											"Trying to post next dynamic path state");
									FunctionsHelper
											.PostNextDynamicPathState();
									intent.putExtra(
											"INTENT_EXTRA_DASHBOARD_DAILY_STATUS_STAY_ON_PATH",
											true);
								}
								mActivity.startActivity(intent);
								bHandle = true;
							}
						} catch (Exception e) {
							FunctionsHelper.Log((byte) 1, "WebAdOnClickListener",
									e);
						}
						// Guarantees that every link starting with meldavo reports as handled,
						// whether or not a sub-branch matched or an exception was caught.
						bHandle = true;
					}
				}
				// true means the link was dealt with here; false lets the WebView load it inside
				// the dialog.
				return bHandle;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Closes the shared progress dialog through a static call once a page finishes
				// loading.
				LTWProgressDialog.dismiss();
				FunctionsHelper.Log((byte) 1, TAG, "On Page Finished URL : " + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// Replaces the failed page with a small HTML page showing the error code,
				// description and failing URL. htmlEncode escapes characters such as < so they
				// display as text, and String.valueOf turns a null value into the text "null".
				LTWProgressDialog.dismiss();
				final String mimeType = "text/html; charset=utf-8";
				final String encoding = "UTF-8";

				String sContent = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">"
						+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">"
						+ "<head>"
						+ "  <title>MeldaVo</title>"
						+ "</head>"
						+ "  <body>"
						+ "    <H1> Error Code: "
						+ errorCode
						+ "</H1>"
						+ "    <H2> Description: "
						+ TextUtils.htmlEncode(String.valueOf(description))
						+ "</H2>"
						+ "    <H3> Url: "
						+ TextUtils.htmlEncode(String.valueOf(failingUrl)) + "</H3>" + "  </body></html";
				// The charset in the MIME type and the encoding argument both declare UTF-8 for
				// the generated page.
				view.loadData(sContent, mimeType, encoding);
			}
		});

	}

	/**
	 * Parameters are pixels in the order top, then left. For example, setPosition(120, 30) places
	 * the window 30 px from the left edge and 120 px from the top.
	 */
	public void setPosition(int top_margin, int left_margin) {
		// setAttributes copies from this new object, so any field not set here takes the value of
		// a default WindowManager.LayoutParams rather than the value set earlier on the window.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.y = top_margin;
		params.x = left_margin;
		// With LEFT | TOP gravity, x and y are measured from the left and top edges instead of
		// from the centre.
		params.gravity = Gravity.LEFT | Gravity.TOP;

		getWindow().setAttributes(params);
	}
}

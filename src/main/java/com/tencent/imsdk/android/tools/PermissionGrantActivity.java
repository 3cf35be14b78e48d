/*
 * Runs at launch to obtain Android runtime permissions and then hands control to the game
 * activity. onCreate reads an optional permission list from an array resource and calls
 * requestPermsWithDialog. That method narrows the list to denied permissions, may show a warning
 * dialog, and then calls autoRetryRequestPerm. autoRetryRequestPerm calls requestPerms, which
 * calls ActivityCompat.requestPermissions unless shouldShowRationale has already reported code 13.
 * onRequestPermissionsResult reports 1 or 12 to the stored mListener; autoRetryRequestPerm asks
 * again on 12 and shows a Settings dialog on 13. The static permission set and rationale map are
 * shared by every instance, while mListener holds only the latest pending listener.
 */
package com.tencent.imsdk.android.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;

import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.base.IMSDKErrCode;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class PermissionGrantActivity extends Activity {
	/**
	 * Lazily filled per instance by getManifestPermissions; it stays empty if the package lookup
	 * fails, so the lookup is retried on the next call.
	 */
	private List<String> mPermsFromManifest = new ArrayList<String>(1);
	/**
	 * Set just before the system permission prompt and read in onRequestPermissionsResult, so only
	 * the most recent listener receives the outcome.
	 */
	private IMSDKResultListener<IMSDKResult> mListener;
	private Context mCtx;
	private Resources mRes;
	private String mPackageName;

	/**
	 * Fallback activity class used when the META_GAME_ACTIVITY meta-data entry is absent.
	 */
	private static final String DEFAULT_UNITY_CLASSNAME = "com.unity3d.player.UnityPlayerNativeActivity";
	private static final String META_GAME_ACTIVITY = "IMSDK_GAME_ACTIVITY_CLASSNAME";
	/**
	 * Application meta-data flag, read with a default of true; when false, retries after a denial
	 * skip the warning dialog.
	 */
	private static final String META_SHOW_WARNING_AGAIN = "IMSDK_SHOW_PERMISSION_WARNING_AGAIN";
	private static final String DEF_TYPE_STYLE = "style";
	private static final String DEF_TYPE_STRING = "string";
	private static final String DEF_TYPE_ARRAY = "array";
	/**
	 * These resource names are resolved at runtime with getIdentifier, which returns 0 when the
	 * host app does not define them, so each one is optional.
	 */
	private static final String PERMISSION_DIALOG_STYLE_LABEL = "iTOPermissionTheme";
	private static final String PERMISSIONS_NEED_GRANTED_LABEL = "itop_permission_granted_list";
	private static final String PERMISSION_GRANT_LABEL = "itop_permission_grant_warning";
	private static final String PERMISSION_ALWAYS_DENIED_LABEL = "itop_always_denied_warning";
	private static final String PERMISSION_CONFIRM_TITLE_LABEL = "itop_permission_title";
	private static final String PERMISSION_CONFIRM_BUTTON_LABEL = "itop_permission_confirm";
	private static final String PERMISSION_CANCEL_BUTTON_LABEL = "itop_permission_cancel";
	/**
	 * Persists a per-permission flag that is set once the system has asked for a rationale, so
	 * that state survives process restarts.
	 */
	private static final PreferencesUtils mPreferencesUtil = new PreferencesUtils();

	/**
	 * In-memory copy of those flags; a false entry is re-read from preferences on every check.
	 */
	private static final HashMap<String, Boolean> mPermsStateMap = new HashMap<String, Boolean>();
	/**
	 * Holds the value of every public constant in Manifest.permission; getDeniedPermissions drops
	 * any name not in this set, so other permission names are never requested.
	 */
	private static final Set<String> mPermissions = new HashSet<String>(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IMSDKErrCode.initialize(this);
		mCtx = getApplicationContext();
		mRes = getResources();
		mPackageName = getPackageName();
		String[] permsArrNeedGranted = null;

		// When the array resource is missing the id is 0, permsArrNeedGranted stays null, and
		// requestPermsWithDialog falls back to the manifest permissions.
		int permsResId = mRes.getIdentifier(PERMISSIONS_NEED_GRANTED_LABEL, DEF_TYPE_ARRAY, mPackageName);
		if (permsResId != 0) {
			permsArrNeedGranted = getResources().getStringArray(permsResId);
		}

		requestPermsWithDialog(new IMSDKResultListener<IMSDKResult>() {
			@Override
			public void onResult(IMSDKResult imsdkResult) {
				try {
					// Code 1 means success; it is also sent when nothing needs granting or an
					// exception occurred. The launching intent is reused, and CLEAR_TOP with
					// SINGLE_TOP lets an existing game activity in the task receive it instead of
					// a new one being created.
					if (imsdkResult.imsdkRetCode == 1) {
						Intent intent = getIntent();
						if (intent == null) {
							intent = new Intent();
						}
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						String unityClzName = T.Meta.readFromActivity(PermissionGrantActivity.this, META_GAME_ACTIVITY, DEFAULT_UNITY_CLASSNAME);
						intent.setClassName(mCtx, unityClzName);
						startActivity(intent);
						finish();
					}
					IMLogger.d("request permissions status : " + imsdkResult.toJSONString());
				} catch (JSONException e) {
					IMLogger.e(e.getMessage());
				}
			}
		}, permsArrNeedGranted);
	}

	/**
	 * Reports through resultListener, either directly in the finally block or later through
	 * autoRetryRequestPerm once the user has answered.
	 */
	public void requestPermsWithDialog(@NonNull final IMSDKResultListener<IMSDKResult> resultListener, String... perms) {
		// When true, the finally block reports success with code 1. A return inside the try still
		// runs finally, so the early exits below also report success.
		boolean needReleaseLock = false;
		try {
			//API 23以下不需要授权
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				String errorMsg = "current sdk version is " + Build.VERSION.SDK_INT + ", no need to grant permission";
				needReleaseLock = true;
				IMLogger.d(errorMsg);
			} else {
				//初始化可用受权数组
				if (mPermissions.isEmpty()) {
					initializePermissionsMap();
				}
				//获取AndroidManifest.xml文件中配置且未授权的权限数组
				String[] manifestPerms = getDeniedPermissions(getManifestPermissions());
				// Only the manifest list is checked here, so when every manifest permission is
				// granted the explicit perms are not examined at all.
				if (manifestPerms.length == 0) {
					IMLogger.d("all permissions have granted");
					needReleaseLock = true;
					return;
				} else {
					//没有申请指定权限时，取AndroidManifest.xml中配置的权限
					if (perms == null || perms.length == 0) {
						perms = manifestPerms;
					} else {
						// Explicit permissions are filtered the same way, keeping only those that
						// are not granted and are known in mPermissions.
						perms = getDeniedPermissions(perms);
						if (perms.length <= 0) {
							needReleaseLock = true;
							return;
						}
					}
				}
				final String[] permissions = perms;

				int grantWarningId = mRes.getIdentifier(PERMISSION_GRANT_LABEL, DEF_TYPE_STRING, mPackageName);
				final int confirmBtnId = mRes.getIdentifier(PERMISSION_CONFIRM_BUTTON_LABEL, DEF_TYPE_STRING, mPackageName);

				//用户未自定义授权hint时，直接授权
				if (grantWarningId == 0) {
					IMLogger.i("set 'permission_grant_warning' in res/string.xml will popup a warning dialog");
					// With no builder, later denials re-request directly instead of showing the
					// warning again.
					autoRetryRequestPerm(permissions, resultListener, null);
				} else {
					//用户自定义授权hint dialog
					final AlertDialog.Builder builder = createCustomDialog(true);
					builder.setPositiveButton(confirmBtnId, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Always true here, because this branch only runs on M or later; the
							// check satisfies the RequiresApi annotation.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								autoRetryRequestPerm(permissions, resultListener, builder);
							}
						}
					}).setMessage(grantWarningId).show();
				}
			}
		} catch (Exception e) {
			IMLogger.e("Unknown error " + e.getMessage());
			needReleaseLock = true;
		} finally {

			if (needReleaseLock) {
				resultListener.onResult(new IMSDKResult(1, 1));
			}
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private void autoRetryRequestPerm(final String[] permissions, final IMSDKResultListener<IMSDKResult> resultListener, final AlertDialog.Builder builder) {
		requestPerms(new IMSDKResultListener<IMSDKResult>() {
			@Override
			public void onResult(IMSDKResult imsdkResult) {
				IMLogger.d("imsdk ret code = " + imsdkResult.imsdkRetCode);
				//权限未授予
				if (imsdkResult.imsdkRetCode == 12) {
					// The meta-data default is true, so the warning dialog is shown again unless
					// the app sets the flag to false.
					if (builder == null || T.Meta.readFromApplication(mCtx, META_SHOW_WARNING_AGAIN, true) == false) {
						// Passes this same anonymous listener and the same permissions, so
						// repeated denials keep looping with no retry limit.
						requestPerms(this, permissions);
					} else {
						builder.show();
					}
				//权限被永久拒绝，需到设置页开启
				} else if (imsdkResult.imsdkRetCode == 13) {
					showGoToGrantedDialog(new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// On confirm, the current grants are checked again; if everything is
							// now granted the flow ends with success.
							String[] perms = getDeniedPermissions(permissions);
							if (perms.length <= 0) {
								resultListener.onResult(new IMSDKResult(1, 1));
							} else {
								if (builder == null || T.Meta.readFromApplication(mCtx, META_SHOW_WARNING_AGAIN, true) == false) {
									// Passing this same listener means the Settings dialog keeps
									// reappearing until the permissions are granted.
									showGoToGrantedDialog(this);
								} else {
									int confirmBtnId = mRes.getIdentifier(PERMISSION_CONFIRM_BUTTON_LABEL, DEF_TYPE_STRING, mPackageName);
									// This replaces the positive button on the shared builder, so
									// later builder.show() calls also run this re-check instead of
									// the original callback.
									builder.setPositiveButton(confirmBtnId, new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											String[] perms = getDeniedPermissions(permissions);
											if (perms.length <= 0) {
												resultListener.onResult(new IMSDKResult(1, 1));
											} else {
												autoRetryRequestPerm(permissions, resultListener, builder);
											}
										}
									}).show();
								}
							}
						}
					});
				} else {
					// Any other code, such as 1 for full success, is passed straight to the
					// caller.
					resultListener.onResult(imsdkResult);
				}
			}
		}, permissions);
	}

	/**
	 * Reads each static String constant; the argument to field.get is ignored for static fields.
	 * If access fails, name stays null and null is added to the set.
	 */
	private synchronized void initializePermissionsMap() {
		//通过反射获取permission类中可用的权限申请字段
		final Field[] permissionFields = Manifest.permission.class.getFields();

		for (final Field field : permissionFields) {
			String name = null;
			try {
				name = (String) field.get("");
			} catch (final IllegalAccessException | IllegalArgumentException ex) {
				IMLogger.e("could not access field " + ex.getMessage());
			}
			mPermissions.add(name);
		}
	}

	/**
	 * On M and later, nothing at all is reported when shouldShowRationale returns false, because
	 * it has already delivered code 13 itself.
	 */
	public void requestPerms(@Nullable IMSDKResultListener<IMSDKResult> imsdkResultListener, @NonNull String... perms) {
		//初始化可用受权数组
		if (mPermissions.isEmpty()) {
			initializePermissionsMap();
		}
		//API 23以下不需要授权
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			String errorMsg = "current sdk version is " + Build.VERSION.SDK_INT + ", no need to grant permission";
			if (imsdkResultListener == null) {
				IMLogger.i(errorMsg);
			} else {
				imsdkResultListener.onResult(new IMSDKResult(1, 1, errorMsg));
			}
		} else {
			//获取未授权权限数组
			String[] deniedPerms = getDeniedPermissions(perms);
			if (deniedPerms.length > 0) {
				//如果上次需要跳转到应用权限管理页，此次不需要进行权限申请
				if (shouldShowRationale(deniedPerms, imsdkResultListener)) {
					mListener = imsdkResultListener;
					// Requests the full perms array, not only the denied subset; the request code
					// is never checked in onRequestPermissionsResult.
					ActivityCompat.requestPermissions(this, perms, 100001);
				}
			} else {
				String errorMsg = "current sdk version is " + Build.VERSION.SDK_INT + ", all permissions granted";
				if (imsdkResultListener == null) {
					IMLogger.i(errorMsg);
				} else {
					imsdkResultListener.onResult(new IMSDKResult(1, 1, errorMsg));
				}
			}
		}
	}

	public void requestPerms(@Nullable IMSDKResultListener<IMSDKResult> imsdkResultListener) {
		// Convenience overload that requests every permission declared in the manifest.
		String[] manifestPerms = getManifestPermissions();
		requestPerms(imsdkResultListener, manifestPerms);
	}

	private AlertDialog.Builder createCustomDialog(boolean isForced) {
		// Each id may be 0; the title is skipped when absent, and the default theme is used when
		// the style is absent.
		int styleId = mRes.getIdentifier(PERMISSION_DIALOG_STYLE_LABEL, DEF_TYPE_STYLE, mPackageName);
		int titleId = mRes.getIdentifier(PERMISSION_CONFIRM_TITLE_LABEL, DEF_TYPE_STRING, mPackageName);
		int cancelBtnId = mRes.getIdentifier(PERMISSION_CANCEL_BUTTON_LABEL, DEF_TYPE_STRING, mPackageName);

		AlertDialog.Builder builder;

		if (styleId == 0) {
			builder = new AlertDialog.Builder(PermissionGrantActivity.this);
		} else {
			builder = new AlertDialog.Builder(PermissionGrantActivity.this, styleId);
		}

		if (titleId != 0) {
			builder.setTitle(titleId);
		}

		if (isForced) {
			builder.setNegativeButton(cancelBtnId, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The cancel action ends the app outright: it moves the task to the back,
					// kills this process and exits the VM.
					moveTaskToBack(true);
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				}
			});
		}
		builder.setCancelable(false);

		return builder;
	}

	private void showGoToGrantedDialog(android.content.DialogInterface.OnClickListener confirmCallback) {
		int alwaysDeniedId = mRes.getIdentifier(PERMISSION_ALWAYS_DENIED_LABEL, DEF_TYPE_STRING, mPackageName);
		int confirmBtnId = mRes.getIdentifier(PERMISSION_CONFIRM_BUTTON_LABEL, DEF_TYPE_STRING, mPackageName);
		IMLogger.d("alwaysDeniedId = " + alwaysDeniedId + ", confirmBtnId = " + confirmBtnId);
		// Like the warning dialog, this one is forced, so cancelling it exits the app.
		final AlertDialog.Builder builder = createCustomDialog(true);
		builder.setPositiveButton(confirmBtnId, confirmCallback).setMessage(alwaysDeniedId).show();
	}

	/**
	 * 检查权限是否已经授权过 || 是否可以进行下一次授权
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	private synchronized boolean shouldShowRationale(@NonNull String[] deniedPerms, IMSDKResultListener<IMSDKResult> imsdkResultListener) {
		boolean canRequestPerm = true;

		// With a null listener no check is made and the request always proceeds.
		if (imsdkResultListener != null) {
			boolean showRationale;
			boolean isPreRationaleState;
			boolean isCurRationaleState = false;
			boolean isNeedOpenGrantActivity = false;
			boolean hasShowDialog = false;
			for (String perm : deniedPerms) {
				isPreRationaleState = false;
				isCurRationaleState = false;
				if (mPermsStateMap.containsKey(perm)) {
					isPreRationaleState = mPermsStateMap.get(perm);
				}

				//从SharedPreferences中获取标识
				if (!isPreRationaleState) {
					isPreRationaleState = mPreferencesUtil.getBoolean(mCtx, perm, false);
					mPermsStateMap.put(perm, isPreRationaleState);
				}

				showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, perm);
				if (showRationale) {
					isCurRationaleState = true;
					// Once stored as true, the preference is never cleared here, so later checks
					// always start from true for that permission.
					mPreferencesUtil.putBoolean(mCtx, perm, true);
				}

				//查看是否有前一次授权未成功
				if (isPreRationaleState && !isCurRationaleState) {
					isNeedOpenGrantActivity = true;
				}

				// Equal states for any single permission suppress code 13 for the whole batch.
				if (isPreRationaleState == isCurRationaleState) {
					hasShowDialog = true;
				}

				IMLogger.d(" isPreRationaleState " + isPreRationaleState + ", isCurRationaleState " + isCurRationaleState + " " + perm);
			}

			if (isNeedOpenGrantActivity && !hasShowDialog && imsdkResultListener != null) {
				imsdkResultListener.onResult(new IMSDKResult(13, 13, "check permissions by opening Settings"));
				canRequestPerm = false;
			} else {
				canRequestPerm = true;
			}
		}

		return canRequestPerm;
	}

	/**
	 * 获取AndroidManifest.xml中配置的权限
	 */
	@NonNull
	private synchronized String[] getManifestPermissions() {

		// The package manager is queried only while the cache is empty.
		if (mPermsFromManifest.isEmpty()) {
			PackageInfo packageInfo = null;
			try {
				IMLogger.d(mPackageName);
				packageInfo = mCtx.getPackageManager().getPackageInfo(mPackageName, PackageManager.GET_PERMISSIONS);
			} catch (final PackageManager.NameNotFoundException e) {
				IMLogger.e("A problem occurred when retrieving permissions", e);
			}

			if (packageInfo != null) {
				final String[] permissions = packageInfo.requestedPermissions;

				if (permissions != null) {
					Collections.addAll(mPermsFromManifest, permissions);
				}
			}
		}

		IMLogger.d("Manifest contained permission: " + Arrays.deepToString(mPermsFromManifest.toArray()));

		return mPermsFromManifest.toArray(new String[mPermsFromManifest.size()]);
	}

	/**
	 * 对比当前已缓存的可用授权数组，检索出未授权的权限
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	private String[] getDeniedPermissions(@NonNull String... perms) {
		final List<String> deniedPerms = new ArrayList<String>(1);
		for (String perm : perms) {
			// Both conditions must hold: the permission is not granted, and its name is a known
			// Manifest.permission constant.
			if (ContextCompat.checkSelfPermission(getApplicationContext(), perm) != PackageManager.PERMISSION_GRANTED) {
				if (mPermissions.contains(perm)) {
					deniedPerms.add(perm);
				}
			}
		}

		IMLogger.d("permission not granted : " + Arrays.deepToString(deniedPerms.toArray()));
		return deniedPerms.toArray(new String[deniedPerms.size()]);
	}

	public boolean hasPermission(@NonNull String... permissions) {
		return hasPermission(Arrays.asList(permissions));
	}

	/**
	 * Before M this always returns true; from M on, every permission must pass both the runtime
	 * check and, where one exists, the app-op check.
	 */
	public boolean hasPermission(@NonNull List<String> permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : permissions) {
				// 同时校验PERMISSION_DENIED以及AppOpsManagerCompat的MODE_ALLOWED
				if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
					return false;
				}

				String op = AppOpsManagerCompat.permissionToOp(permission);
				// Permissions that have no app-op mapping rely on the runtime check alone.
				if (T.ckIsEmpty(op)) {
					continue;
				}

				// Any mode other than MODE_ALLOWED, such as ignored or errored, is treated as not
				// granted.
				int result = AppOpsManagerCompat.noteProxyOp(this, op, mPackageName);

				if (result != AppOpsManagerCompat.MODE_ALLOWED) {
					return false;
				}
			}
		}
		return true;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results that arrive with no pending listener are ignored.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || mListener == null) {
			return;
		}

		// Success requires every returned permission to pass, including its app-op check.
		if (hasPermission(permissions)) {   // permission granted
			mListener.onResult(new IMSDKResult(1, 1));
		} else {
			// If shouldShowRationale already sent 13, no 12 is sent; otherwise the listener gets
			// 12 with the list of still-denied permissions.
			if (shouldShowRationale(permissions, mListener)) {
				String[] deniedPermissions = getDeniedPermissions(permissions);
				mListener.onResult(new IMSDKResult(12, 12, Arrays.deepToString(deniedPermissions)));
			}
		}
	}
}

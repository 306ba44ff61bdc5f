/*
 * Checks through a bound licensing service whether the app holds a valid purchase or a trial that
 * is still running. bindService starts the binding. On connection the callback marks the state as
 * checking, runs checkLicence synchronously, then unbinds. checkLicence stores the outcome in the
 * public state and stateInfo fields, which getCheckLicenceResult reads later to decide whether use
 * may continue and to show the message.
 */
package cn.evvetra.account.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.meizu.mstore.license.ILicensingService;
import com.meizu.mstore.license.LicenseCheckHelper;
import com.meizu.mstore.license.LicenseResult;

import java.util.Calendar;

public class MeizuUtils {

	private MeizuUtils instance;

	public static final int STATE_OK = 0;
	public static final int STATE_TRY_VERSION = 1;
	public static final int STATE_TRY_VERSION_OVER = 2;
	public static final int STATE_NO_LICENCE = 2;
	public static final int STATE_LICENCE_INVALID = 3;
	public static final int STATE_CHECKING = 4;
	public static final int STATE_NOT_MEIZU = 5;

	public static final String KEY_LICENCE = "YOUR_MEIZU_LICENSE_PUBLIC_KEY";

	/**
	 * Stays at this value if the service never connects, so getCheckLicenceResult then shows the
	 * message and returns false.
	 */
	public int state = STATE_NOT_MEIZU;
	public String stateInfo = "本软件为魅族专版，如果你没有魅族手机，请下载其他市场的版本，谢谢。";

	private Context context = null;
	private ILicensingService mLicensingService = null;

	public MeizuUtils(Context context){
		this.context = context;
	}

	public void bindService() {
		if(null == mLicensingService){
			Intent serviceIntent = new Intent();
			// Binds implicitly, using the service interface's class name as the intent action.
			serviceIntent.setAction(ILicensingService.class.getName());
			context.bindService(serviceIntent, mLicenseConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	public boolean getCheckLicenceResult() {

		boolean result;
		// Only the OK and trial states return true. Every other state, including checking, toasts
		// stateInfo and returns false.
		if(state != MeizuUtils.STATE_OK) {
			if (state == MeizuUtils.STATE_TRY_VERSION) {
				// 试用期
				Toast.makeText(context, stateInfo,Toast.LENGTH_LONG).show();
				result = true;
	
			} else if (state == MeizuUtils.STATE_TRY_VERSION_OVER) {
				// 试用期已经过了
				Toast.makeText(context, stateInfo,Toast.LENGTH_LONG).show();
				result = false;
			} else {
				// license验证不通过
				Toast.makeText(context, stateInfo,
						Toast.LENGTH_LONG).show();
				result = false;
			}
		} else {
			result = true;
		}

		return result;
	}

	private ServiceConnection mLicenseConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			mLicensingService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {

			state = STATE_CHECKING;
			stateInfo = "正在检验版本信息";
			mLicensingService = ILicensingService.Stub.asInterface(service);
			checkLicence();

			// The result is already held in state and stateInfo, so the binding is no longer
			// needed.
			unbindService();
		}
	};

	public void unbindService() {
		if (null != mLicensingService) {
			context.unbindService(mLicenseConnection);
		}
	}

	public void checkLicence() {

		String packageName = context.getPackageName();
		LicenseResult rep = null;

		try {
			// On a remote failure the method returns early, and state stays at STATE_CHECKING.
			rep = mLicensingService.checkLicense(packageName);
		} catch (RemoteException e1) {
			e1.printStackTrace();
			return;
		}

		// Only response code 1 goes on to signature verification against KEY_LICENCE. There,
		// purchase type 1 is treated as a full licence and type 0 as a trial.
		if (rep.getResponseCode() == 1) {
			boolean bSuccess = LicenseCheckHelper.checkResult(
					KEY_LICENCE, rep);

			if (bSuccess
					&& rep.getPurchaseType() == 1) {
				state = STATE_OK;
				stateInfo = "license验证成功!当前为\"正式版本\".";
			} else if (bSuccess
					&& rep.getPurchaseType() == 0) {
				// 根据试用开始日期计算剩余试用天数
				Calendar beginCal = rep.getStartDate();
				Calendar nowCal = Calendar.getInstance();
				// Counts whole elapsed days, rounding down. Example: a start 50 hours ago gives
				// passDay 2 and left 1, so the trial is still running; at 72 hours left is 0 and
				// the trial is over.
				int passDay = (int) ((nowCal.getTimeInMillis() - beginCal
						.getTimeInMillis()) / (24 * 60 * 60 * 1000));
				int left = 3 - passDay;
				if (left > 0) {
					state = STATE_TRY_VERSION;
					stateInfo = "当前为魅族专版，还有" + left + "天过期，如果不想付费，请到其他应用商店下载普通免费版本";
				} else {
					state = STATE_TRY_VERSION_OVER;
					stateInfo = "当前为魅族专版，已经过期，请到魅族应用商店购买或到其他应用商店下载普通免费版本";
				}

			} else {
				state = STATE_LICENCE_INVALID;
				stateInfo = "license验证不通过，请到魅族应用商店购买魅族版本或到其他应用商店下载普通免费版本";
			}
		} else if (rep.getResponseCode() == -2) {
			state = STATE_TRY_VERSION_OVER;
			stateInfo = "license验证文件不存在，请到魅族应用商店购买魅族版本或到其他应用商店下载普通免费版本";
		} else {
			state = STATE_LICENCE_INVALID;
			stateInfo = "license 文件无效，请到魅族应用商店购买魅族版本或到其他应用商店下载普通免费版本";
		}
	}
}

package control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

/**
 * 需求描述：定义一个 CountDownTimer 类，点击获取验证码后，按钮禁止点击，并显示倒计时。
 * 
 * @Description：倒计时提取验证码
 */

public class TimeCountUtil extends CountDownTimer {
	/**
	 * 参数列表
	 **/
	private Activity mActivity; // 上下文
	private Button btn; // 发送验证码的Button

	/**
	 * @param activity
	 *            上下文
	 * @param millisInFuture
	 *            总时间
	 * @param countDownInterval
	 *            间隔时间
	 * @param btn
	 *            获取验证码的按钮
	 */
	public TimeCountUtil(Activity activity, long millisInFuture,
			long countDownInterval, Button btn) {
		super(millisInFuture, countDownInterval);
		this.mActivity = activity;
		this.btn = btn;
	}

	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {
		btn.setClickable(false); // 倒计时期间按钮不能点击
		btn.setText(millisUntilFinished / 1000 + "秒后可重新发送");

		SpannableString spannableString = new SpannableString(btn.getText()
				.toString()); // 获取按钮上的文字
		ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
		/**
		 * public void setSpan（Object what,int start,int end,int flags）
		 * 主要参数解释： 参数what：要应用的样式，此处则为采用的颜色。 start：起始位置。
		 * end：终止位置。 flags：在起始和结束位置插入文字时的处理方式。
		 * Spanned.SPAN_INCLUSIVE_EXCLUSIVE：在起始位置插入的文字包含在内，在终点位置插入的不包含。
		 */
		spannableString.setSpan(span, 0, String.valueOf(millisUntilFinished / 1000).length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		btn.setText(spannableString);
	}

	/**
	 * 当倒计时结束执行此方法
	 */
	@SuppressLint("NewApi")
	@Override
	public void onFinish() {
		btn.setText("重新获取验证码");
		btn.setClickable(true);
	}

}

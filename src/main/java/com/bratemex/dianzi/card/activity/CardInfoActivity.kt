/*
 * Edit screen that fills text fields from a CardModel passed in the intent, then writes the edits
 * back into that same model when tvNext is tapped. The params_from extra decides where the model
 * goes next: with 100, set by createIntent's default, it is returned to the caller as an activity
 * result. Any other value, including the 0 that startCardInfo leaves by omitting the extra,
 * reopens MakeActivity with it. SaveClickListener holds a reference to the activity and reads its
 * fields directly.
 */
package com.bratemex.dianzi.card.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Checkable
import com.blankj.utilcode.util.ActivityUtils
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.ad.AdActivity
import com.bratemex.dianzi.card.entity.CardModel
import com.bratemex.dianzi.card.util.viewtag.getLongTag
import com.bratemex.dianzi.card.util.viewtag.setLongTag
import kotlinx.android.synthetic.main.activity_card_info.*
import org.jetbrains.anko.startActivity

/**
 * 名片信息更改和展示
 */
class CardInfoActivity : AdActivity() {
    /**
     * Required: the cast fails if the CardModel extra is missing.
     */
    private lateinit var mCardModel: CardModel

    override fun getLayoutId(): Int = R.layout.activity_card_info

    override fun init() {
        topBar.setTitle("编辑名片")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // Defaults to 0 when absent, which selects the MakeActivity route in SaveClickListener.
        val from = intent.getIntExtra("params_from", 0)
        mCardModel = intent.getSerializableExtra("CardModel") as CardModel
        et_name.setText(mCardModel.name)
        et_position.setText(mCardModel.position)
        et_tel.setText(mCardModel.tel)
        et_email.setText(mCardModel.email)
        et_company.setText(mCardModel.company)
        et_addr.setText(mCardModel.addr)
        et_web.setText(mCardModel.web)
        tvNext.setOnClickListener(
            SaveClickListener(
                tvNext,
                200,
                this,
                from
            )
        )
    }

    /**
     * Nested class, so it can reach the activity's private mCardModel and its views.
     */
    class SaveClickListener(
        private val clickView: View,
        private val intervalMs: Long, private val activity: CardInfoActivity, private val fromCode:Int
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            // Debounces by storing the last accepted time on the view's tag. Example: with 200 ms,
            // a tap 150 ms after an accepted one is ignored. Checkable views skip the interval
            // check.
            if (currentTimeMillis - clickView.getLongTag() > intervalMs || clickView is Checkable) {
                clickView.setLongTag(currentTimeMillis)
                activity.mCardModel.name = activity.et_name.text.toString()
                activity.mCardModel.position = activity.et_position.text.toString()
                activity.mCardModel.tel = activity.et_tel.text.toString()
                activity.mCardModel.email = activity.et_email.text.toString()
                activity.mCardModel.company = activity.et_company.text.toString()
                activity.mCardModel.addr = activity.et_addr.text.toString()
                activity.mCardModel.web = activity.et_web.text.toString()
                // 100 marks the result route used by createIntent; the caller receives the edited
                // model in the CardModel extra.
                if(fromCode == 100){
                    val intent = Intent()
                    intent.putExtra("CardModel", activity.mCardModel)
                    activity.setResult(Activity.RESULT_OK, intent)
                }else{
                    // Existing MakeActivity instances are closed before a new one starts, so only
                    // the fresh copy with the edited model stays in the stack.
                    ActivityUtils.finishActivity(MakeActivity::class.java)
                    MakeActivity.start(activity.mContext, activity.mCardModel)
                }
                activity.finish()
            }
        }
    }

    companion object {
        fun startCardInfo(context: Context, cardModel: CardModel) {
            context.startActivity<CardInfoActivity>("CardModel" to cardModel)
        }
        /**
         * from defaults to 100, so callers that use this intent get the model back as a result
         * instead of a new MakeActivity.
         */
        fun createIntent(context: Context, cardModel: CardModel, from:Int = 100):Intent{
            val intent = Intent(context, CardInfoActivity::class.java)
            intent.putExtra("CardModel", cardModel)
            intent.putExtra("params_from", from)
            return intent
        }
    }
}

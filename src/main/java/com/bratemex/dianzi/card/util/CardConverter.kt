/*
 * Copies card data between WorkCardModel and CardModel in both directions, and fetches an image
 * URL that it caches in the shared imageUrl field. The two converters work independently of each
 * other. loadImageConfig reads imageUrl first and posts to the server only while it is empty, so
 * after one successful fetch later calls answer at once.
 */
package com.bratemex.dianzi.card.util

import android.text.TextUtils
import com.bratemex.dianzi.card.entity.CardModel
import com.bratemex.dianzi.card.entity.DownloadImgListener
import com.bratemex.dianzi.card.entity.ImageConfigModel
import com.bratemex.dianzi.card.entity.WorkCardModel
import io.reactivex.rxjava3.observers.DisposableObserver
import rxhttp.wrapper.param.RxHttp

object CardConverter {

    /**
     * workBannerId is taken from the bannerId argument, while workCardId records the source
     * model's id.
     */
    fun toCardModel(workCardModel: WorkCardModel, bannerId: Long) = CardModel().apply {
        workCardId = workCardModel.id
        workBannerId = bannerId

        front = workCardModel.front
        reverse = workCardModel.reverse
        frontLayout = workCardModel.frontLayout
        reverseLayout = workCardModel.reverseLayout

        company = workCardModel.company
        name = workCardModel.name
        position = workCardModel.position
        tel = workCardModel.tel
        email = workCardModel.email
        web = workCardModel.web
        addr = workCardModel.addr

        iconColorModel = workCardModel.iconColorModel
        infoColorModel = workCardModel.infoColorModel

        iconAlphaProgress = workCardModel.iconAlphaProgress
        infoAlphaProgress = workCardModel.infoAlphaProgress

        modelIndex = workCardModel.modeIndex

    }

    fun toWorkCardModel(cardModel: CardModel) = WorkCardModel().apply {
        // A workCardId of 0 or below is skipped, so id keeps the WorkCardModel default: a
        // workCardId of 7 copies 7, and 0 copies nothing.
        if (cardModel.workCardId > 0) {
            id = cardModel.workCardId
        }
        front = cardModel.front
        reverse = cardModel.reverse
        frontLayout = cardModel.frontLayout
        reverseLayout = cardModel.reverseLayout

        company = cardModel.company
        position = cardModel.position
        tel = cardModel.tel
        email = cardModel.email
        name = cardModel.name
        addr = cardModel.addr

        iconColorModel = cardModel.iconColorModel
        infoColorModel = cardModel.infoColorModel

        iconAlphaProgress = cardModel.iconAlphaProgress
        infoAlphaProgress = cardModel.infoAlphaProgress

        web = cardModel.web

    }

    fun loadImageConfig(callback: DownloadImgListener) {
        // An empty string means nothing has been fetched yet; any non-empty cached value is
        // returned without a request.
        if (!TextUtils.isEmpty(imageUrl)) {
            callback.onResult(imageUrl)
            return
        }
        val param = RxHttp.postForm("/api/vip/queryImageConfig")
        param.add("channel", "huawei")
        param.add("key", "YOUR_APP_ID")
        param.asClass(ImageConfigModel::class.java)
            .subscribe(object : DisposableObserver<ImageConfigModel>() {
                override fun onNext(model: ImageConfigModel) {
                    if (model.code == 200) {
                        // A null url is stored as empty, so the next call fetches again.
                        imageUrl = model.obj.url ?: ""
                        callback.onResult(imageUrl)
                    } else {
                        // Non-200 replies still call back, with the cached value, which is usually
                        // still empty.
                        callback.onResult(imageUrl)
                    }
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    @JvmStatic
    var imageUrl = ""
}

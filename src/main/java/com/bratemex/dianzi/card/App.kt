/*
 * Runs one-time setup of the utility, database and HTTP libraries, installs a global RxJava error
 * handler, and keeps itself in a static field so any code can reach the application. Every folder
 * getter goes through dir, which calls mkdirs before returning the absolute path, so callers can
 * write to it at once. The user folder depends on AppSession's current user id, so it changes
 * after sign-in or sign-out. When nobody is signed in, that id is empty and the folder is named
 * user_. getInstance and getContext work only after onCreate has run.
 */
package com.bratemex.dianzi.card

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Environment
import android.util.Log
import com.blankj.utilcode.util.Utils
import com.bratemex.dianzi.card.manager.AppSession
import com.bratemex.dianzi.card.util.RxHttpConfig
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.litepal.LitePal
import java.io.File

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that code running during the later initialisations can reach
        // getInstance and getContext; reading them before this line throws because the lateinit
        // field is still unset.
        instance = this
        Utils.init(this)
        LitePal.initialize(this)
        RxHttpConfig.initRxHttp(this)
        // 网络请求失败（如服务器不可达）只记录日志，不让应用崩溃
        RxJavaPlugins.setErrorHandler { Log.w("App", "rx error", it) }
    }

    /**
     * 名片图片的保存目录
     */
    fun getSavePath(): String = dir(File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "card"))

    fun getUserSavePath(): String = dir(File(getSavePath(), "user_" + AppSession.getInstance().getUserId()))

    fun getDefaultSavePath(): String = dir(File(getSavePath(), "guest"))

    /**
     * 编辑过程中合成的前景图目录，编辑结束时清理
     */
    fun getSaveDir(): String = tempDir

    /**
     * Lives under cacheDir, which the system may clear; the getter recreates the folder on every
     * read.
     */
    val tempDir: String
        get() = dir(File(cacheDir, "temp"))

    fun copyText(text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    /**
     * The mkdirs result is ignored: the path is returned even when the folder could not be
     * created, and an existing folder is reused as is.
     */
    private fun dir(file: File): String {
        file.mkdirs()
        return file.absolutePath
    }

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun getInstance(): App = instance

        @JvmStatic
        fun getContext(): Context = instance
    }
}

/*
 * Robolectric tests for the camera, crop and text-extraction screens. CameraActivity is started
 * with a "Type" extra and camera permissions granted through the shadow application. A back camera
 * is registered with the shadow CameraManager, and the preview surface is handed over by hand. The
 * tests then check mode selection, shooting, album picking, permission prompts, flash and focus.
 * CropActivity and ExtractionActivity are built directly with a "Picture" path, and
 * ExtractionActivity reads text through an OcrServer started inside the test.
 */
package com.bratemex.dianzi.card.home

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bratemex.dianzi.card.App
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.activity.CameraActivity
import com.bratemex.dianzi.card.activity.CropActivity
import com.bratemex.dianzi.card.activity.ExtractionActivity
import com.bratemex.dianzi.card.ad.AdConfig
import com.bratemex.dianzi.card.adapter.BaseCheckPositionAdapter
import com.bratemex.dianzi.card.view.camera2.CameraFocusView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.OcrServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraCropExtractionTest {
    private var ocr: OcrServer? = null

    /**
     * Runs after each test so that no OCR server or ad setting carries over. The error-path test
     * stops its own server and nulls ocr, so only a live server is stopped here.
     */
    @After
    fun reset() {
        ocr?.stop()
        AdConfig.adDisabled = false
    }

    /**
     * camera() grants both permissions together, and the permission test checks that the prompt
     * requests both of them.
     */
    private val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE)

    /** The device's back camera as the shadow CameraManager offers it. */
    private fun addCamera(flash: Boolean, id: String = "0") {
        // The camera reports whether it has a flash and a 4000x3000 active array. The id parameter
        // lets a second camera be added after the first is removed.
        val c = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(c).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash)
        shadowOf(c).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 4000, 3000))
        shadowOf(cameras()).addCamera(id, c)
    }

    private fun cameras() = App.getInstance().getSystemService(Context.CAMERA_SERVICE) as CameraManager

    private fun camera(type: String, granted: Boolean = true): CameraActivity {
        // With granted false nothing is granted, so the activity opens without camera or storage
        // permission.
        if (granted) shadowOf(App.getInstance()).grantPermissions(*perms)
        val intent = Intent(App.getContext(), CameraActivity::class.java).putExtra("Type", type)
        return Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get().also { idle() }
    }

    /** The display gives the preview its surface (Robolectric draws no TextureView). */
    private fun previewReady(a: CameraActivity) {
        val view = a.findViewById<TextureView>(R.id.texture_view)
        // The texture is given both to the view and to its listener, whose
        // onSurfaceTextureAvailable is called by hand. The !! requires the activity to have set a
        // listener by then.
        val texture = SurfaceTexture(0)
        view.setSurfaceTexture(texture)
        view.surfaceTextureListener!!.onSurfaceTextureAvailable(texture, view.width, view.height)
        idle()
    }

    private fun modes(a: Activity) = a.findViewById<RecyclerView>(R.id.recycler_camera_type)

    private fun tapMode(a: Activity, position: Int) {
        modes(a).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun selectedMode(a: Activity) = (modes(a).adapter as BaseCheckPositionAdapter<*, *>).selectedItem

    private fun flashButton(a: Activity) = a.findViewById<View>(R.id.topbar_right_flash_button)

    /**
     * The "ExtraCrop" type opens in its own mode. Tapping position 4 leaves that mode unchanged,
     * and position 2 switches to the extraction mode, which decides where the shot goes. The photo
     * is passed on only after the ad dialog's positive button, and then CameraActivity finishes.
     */
    @Test
    fun takenPhotoGoesToExtractionAfterTheAdInTheTappedMode() {
        addCamera(flash = false)
        val a = camera("ExtraCrop")
        assertEquals("拍照截边", selectedMode(a))
        tapMode(a, 4) // padding
        assertEquals("拍照截边", selectedMode(a))
        tapMode(a, 2)
        assertEquals("信息提取", selectedMode(a))

        previewReady(a)
        click(a, R.id.qib_take_photo)
        waitFor("ad") { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val next = started()!!
        assertEquals(ExtractionActivity::class.java.name, next.component!!.className)
        val photo = File(next.getStringExtra("Picture")!!)
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), photo.readBytes().take(2)) // a JPEG
        assertTrue(a.isFinishing)
    }

    @Test
    fun pickedPictureGoesToCrop() {
        // The album result carries a file Uri, and CropActivity receives that Uri's plain file
        // path as "Picture".
        val a = camera("ExtraCrop")
        click(a, R.id.qib_album)
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picture = png("picked.png", Color.GRAY)
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(picture))))
        idle()
        val next = started()!!
        assertEquals(CropActivity::class.java.name, next.component!!.className)
        assertEquals(picture, next.getStringExtra("Picture"))
    }

    /**
     * Without permission, both the shutter and the flash button show the same prompt.
     * ShadowDialog.reset between them makes the second check prove that the flash button raised
     * the prompt on its own.
     */
    @Test
    fun withoutPermissionThePromptAsksAndNothingShoots() {
        val a = camera("Extraction", granted = false)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_permission).visibility)
        click(a, R.id.qib_take_photo)
        assertTrue("请先授权" in dialogTexts())
        ShadowDialog.reset()
        flashButton(a).performClick()
        idle()
        assertTrue("请先授权" in dialogTexts())

        click(a, R.id.tv_permission)
        val request = shadowOf(a).lastRequestedPermission
        assertTrue(request.requestedPermissions.toSet().containsAll(perms.toList()))
        shadowOf(App.getInstance()).grantPermissions(*perms)
        // A new IntArray is all zeros, which is PERMISSION_GRANTED for every requested permission,
        // so the activity takes the granted path and shows the preview.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        idle()
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_permission).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.texture_view).visibility)
    }

    /**
     * A camera without a flash leaves the button unselected after a tap. Camera 0 is then replaced
     * by camera 1 with a flash, and in a new activity taps toggle the button on and off.
     */
    @Test
    fun flashFollowsWhatTheCameraReports() {
        addCamera(flash = false)
        var a = camera("Extraction")
        previewReady(a)
        flashButton(a).performClick()
        assertEquals(false, flashButton(a).isSelected)

        shadowOf(cameras()).removeCamera("0")
        addCamera(flash = true, id = "1")
        a = camera("Extraction")
        previewReady(a)
        flashButton(a).performClick()
        assertEquals(true, flashButton(a).isSelected)
        flashButton(a).performClick()
        assertEquals(false, flashButton(a).isSelected)
    }

    @Test
    fun focusTapDrawsThenClearsAndAFailedShotSays() {
        val a = camera("Extraction") // no preview surface yet
        val focus = a.findViewById<CameraFocusView>(R.id.camera_focus_view)
        val t = SystemClock.uptimeMillis()
        // A tap at (100, 120) sets a focus rectangle centred on x = 100 at once; the next idle
        // clears it to null.
        focus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 120f, 0))
        assertEquals(100, focus.touchFocusRect!!.centerX())
        idle()
        assertNull(focus.touchFocusRect)

        // With no preview surface set up, taking a photo ends in the shooting-error dialog.
        click(a, R.id.qib_take_photo)
        assertTrue("拍摄异常" in dialogTexts())
    }

    /**
     * Unlike camera(), this does not idle, so the tests wait for the picture themselves.
     */
    private fun crop(picture: String) = Robolectric.buildActivity(CropActivity::class.java,
        Intent(App.getContext(), CropActivity::class.java).putExtra("Picture", picture)).setup().get()

    @Test
    fun cropSavesThePictureAfterTheAd() {
        // A 480x300 card on an 800x600 grey desk.
        val a = crop(png("desk.png", Color.GRAY, 800, 600, Rect(150, 120, 630, 420), Color.rgb(200, 180, 90)))
        waitFor("picture") { a.findViewById<ImageView>(R.id.civ_crop).drawable != null }
        click(a, R.id.topbar_right_crop_button)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("saved") { a.isFinishing }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val saved = File(App.getInstance().getSavePath()).listFiles { f -> f.isFile }!!.single()
        val bitmap = BitmapFactory.decodeFile(saved.path)
        // The saved image must be the 480x300 card to within 2 px, so the crop kept the card and
        // dropped the grey desk around it.
        assertTrue("${bitmap.width}x${bitmap.height}", Math.abs(bitmap.width - 480) <= 2 && Math.abs(bitmap.height - 300) <= 2)
    }

    @Test
    fun cropOfABadPictureCloses() {
        // Text written to a .jpg path cannot be decoded, so CropActivity shows its error toast and
        // finishes.
        val bad = File(App.getInstance().tempDir, "bad.jpg").apply { writeText("not a picture") }
        val a = crop(bad.path)
        waitFor("closed") { a.isFinishing }
        assertEquals("图片错误", ShadowToast.getTextOfLatestToast())
    }

    private fun extraction(picture: String): ExtractionActivity = Robolectric.buildActivity(ExtractionActivity::class.java,
        Intent(App.getContext(), ExtractionActivity::class.java).putExtra("Picture", picture)).setup().get()

    private fun text(a: Activity) = a.findViewById<EditText>(R.id.et_extraction).text.toString()

    private fun textImage(words: String?): String {
        // A 900x240 white image with the words drawn at size 90 on baseline 150, or left blank
        // when words is null. The file name records only whether words were drawn.
        val bitmap = Bitmap.createBitmap(900, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        if (words != null) Canvas(bitmap).drawText(words, 40f, 150f, Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 90f })
        val file = File(App.getInstance().tempDir, "ocr_${words != null}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    @Test
    fun extractionReadsTheTextAndCopiesIt() {
        // The OCR server is started and installed with useAsOcr before the activity exists.
        ocr = OcrServer.start(0).apply { useAsOcr() }
        val a = extraction(textImage("CARD 2468"))
        waitFor("ocr") { text(a).isNotEmpty() }
        assertTrue(text(a), text(a).contains("CARD 2468"))
        click(a, R.id.qib_copy)
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The clipboard's first item must equal the whole field text.
        assertEquals(text(a), clip.getItemAt(0).text.toString())
        assertTrue("内容已复制" in dialogTexts())
    }

    /**
     * Three failures in turn. A blank image puts the no-content text in the field. A missing file
     * shows an error dialog and leaves nothing to copy. With the server stopped and ocr set to
     * null, so that reset does not stop it again, some dialog other than the progress one appears
     * and the field stays empty.
     */
    @Test
    fun extractionErrorPaths() {
        ocr = OcrServer.start(0).apply { useAsOcr() }
        val blank = extraction(textImage(null))
        waitFor("ocr") { text(blank).isNotEmpty() }
        assertEquals("未识别到内容", text(blank))

        val missing = extraction(File(App.getInstance().tempDir, "none.png").path)
        waitFor("file error") { "文件错误" in dialogTexts() }
        ShadowDialog.reset()
        click(missing, R.id.qib_copy)
        assertTrue("无可复制内容" in dialogTexts())

        ocr!!.stop()
        ocr = null
        ShadowDialog.reset()
        val down = extraction(textImage("CARD 2468"))
        waitFor("service error") { dialogTexts().any { it.isNotEmpty() && it != "正在提取" } }
        assertEquals("", text(down))
    }
}

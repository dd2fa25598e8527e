/*
 * Opens the back camera, or the first camera when none faces back, once the TextureView's surface
 * exists. It streams a repeating preview into that surface and lets the page toggle the torch, tap
 * to focus and save the preview frame as a JPEG. All camera callbacks arrive on the main thread
 * through mainHandler, so device, session and previewBuilder change only there. flash and
 * clickFocus edit the same previewBuilder, so a setting made by one carries into the other's later
 * repeating requests. release() drops everything on pause or when the surface is destroyed, and
 * nothing here reopens the camera afterwards.
 */
package com.bratemex.dianzi.card.view.camera2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.MeteringRectangle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import android.view.TextureView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.bratemex.dianzi.card.App
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.concurrent.thread

/**
 * 后置摄像头预览（camera2）：预览画在 textureView 上，闪光灯常亮开关、点击对焦，
 * 拍照把当前画面存为 JPEG。页面暂停时关闭相机，恢复时由页面重新创建。
 */
class Camera2Helper(activity: AppCompatActivity, private val textureView: TextureView) {

    interface SavePictureListener {
        fun onSavePictureSuccess(path: String)
        fun onSavePictureFail()
    }

    /**
     * Delivers every camera and capture callback, and carries listener results back from the save
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    /**
     * Characteristics of the chosen camera, read for preview sizes, flash availability, the active
     * array and sensor orientation.
     */
    private var characteristics: CameraCharacteristics? = null
    private var device: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    /**
     * Preview request builder shared by the repeating preview, torch changes and tap focus; it is
     * null until a camera has opened.
     */
    private var previewBuilder: CaptureRequest.Builder? = null
    private var listener: SavePictureListener? = null

    init {
        // If the surface already exists the camera opens at once; otherwise opening waits for
        // onSurfaceTextureAvailable.
        if (textureView.isAvailable) {
            openCamera()
        } else {
            textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                    openCamera()
                }

                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                }

                // Returning true lets the TextureView release the SurfaceTexture itself once the
                // camera has been closed.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    release()
                    return true
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                }
            }
        }
        // Closing on ON_PAUSE frees the camera for other apps. The observer only releases, so
        // getting the camera back needs a new helper.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) release()
        })
    }

    fun setSavePictureListener(listener: SavePictureListener) {
        this.listener = listener
    }

    @SuppressLint("MissingPermission")
    private fun openCamera() {
        try {
            val ids = cameraManager.cameraIdList
            // Prefers a back-facing lens and falls back to the first listed camera. When the
            // device lists no camera at all, nothing happens.
            val id = ids.firstOrNull {
                cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) ==
                        CameraCharacteristics.LENS_FACING_BACK
            } ?: ids.firstOrNull() ?: return
            characteristics = cameraManager.getCameraCharacteristics(id)
            // MissingPermission is suppressed above. Without the camera permission, openCamera
            // throws SecurityException, which is caught and logged below.
            cameraManager.openCamera(id, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    // Stored before the session is created, so onConfigured can tell whether this
                    // device is still the current one.
                    device = camera
                    startPreview(camera)
                }

                override fun onDisconnected(camera: CameraDevice) {
                    closeDevice(camera)
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    Log.w(TAG, "camera error $error")
                    closeDevice(camera)
                }
            }, mainHandler)
        } catch (e: CameraAccessException) {
            Log.w(TAG, "open camera", e)
        } catch (e: SecurityException) {
            Log.w(TAG, "open camera", e)
        }
    }

    private fun startPreview(camera: CameraDevice) {
        // Without a surface texture there is nothing to preview into, so the opened device stays
        // idle. In the size chain below, supported sizes 2560x1440, 1920x1080 and 1280x720 give a
        // 1920x1080 buffer. If the configuration map is absent, the default buffer size is kept.
        val texture = textureView.surfaceTexture ?: return
        // 预览尺寸取相机支持的、不超过 1080p 的最大尺寸
        characteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?.getOutputSizes(SurfaceTexture::class.java)
            ?.filter { it.width * it.height <= 1920 * 1080 }
            ?.maxByOrNull { it.width * it.height }
            ?.let { texture.setDefaultBufferSize(it.width, it.height) }
        val surface = Surface(texture)
        try {
            val builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            builder.addTarget(surface)
            // Continuous-picture AF keeps the preview focused until a tap switches the shared
            // builder to AUTO.
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            previewBuilder = builder
            @Suppress("DEPRECATION")
            camera.createCaptureSession(listOf(surface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(captureSession: CameraCaptureSession) {
                    // If the device was closed or replaced while this session was being
                    // configured, the late session is closed instead of stored.
                    if (device !== camera) {
                        captureSession.close()
                        return
                    }
                    session = captureSession
                    repeatPreview(builder)
                }

                override fun onConfigureFailed(captureSession: CameraCaptureSession) {
                    Log.w(TAG, "preview session failed")
                }
            }, mainHandler)
        } catch (e: CameraAccessException) {
            Log.w(TAG, "start preview", e)
        }
    }

    /**
     * Reissues the builder as the repeating request and returns true only when a session exists
     * and accepted it. IllegalStateException covers a session that was closed in the meantime.
     */
    private fun repeatPreview(builder: CaptureRequest.Builder): Boolean {
        return try {
            session?.setRepeatingRequest(builder.build(), null, mainHandler)
            session != null
        } catch (e: CameraAccessException) {
            Log.w(TAG, "preview request", e)
            false
        } catch (e: IllegalStateException) {
            Log.w(TAG, "preview request", e)
            false
        }
    }

    /**
     * 打开或关闭闪光灯（常亮），返回闪光灯现在是否亮着
     */
    fun flash(on: Boolean): Boolean {
        // The torch needs an open session and a flash unit. Without either, nothing changes and
        // the false result reports the torch as off.
        val builder = previewBuilder ?: return false
        if (session == null || characteristics?.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) != true) {
            return false
        }
        builder.set(
            CaptureRequest.FLASH_MODE,
            if (on) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF
        )
        // The flash mode stays in the shared builder, so later focus requests keep the torch
        // state. The result is true only when turning it on succeeded.
        return repeatPreview(builder) && on
    }

    /**
     * 对视图 (width x height) 上的 (x, y) 对焦，结束后在主线程回调 done
     */
    fun clickFocus(width: Int, height: Int, x: Float, y: Float, done: () -> Unit) {
        // Copies the state into locals. When any of it is absent or the view size is zero, done
        // still runs, posted to the main thread, so callers can always clear their focus
        // indicator.
        val captureSession = session
        val builder = previewBuilder
        val area = characteristics?.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
        if (captureSession == null || builder == null || area == null || width <= 0 || height <= 0) {
            mainHandler.post(done)
            return
        }
        // 竖屏预览：视图坐标按传感器方向转到传感器坐标
        val fx = x / width
        val fy = y / height
        val (sx, sy) = when (characteristics?.get(CameraCharacteristics.SENSOR_ORIENTATION)) {
            90 -> fy to 1 - fx
            180 -> 1 - fx to 1 - fy
            270 -> 1 - fy to fx
            else -> fx to fy
        }
        val cx = area.left + (sx * area.width()).toInt()
        val cy = area.top + (sy * area.height()).toInt()
        // The half side is a twentieth of the array width (200 for 4000), so the metering square
        // is a tenth of the width wide: here (800, 2050) to (1200, 2450), clamped to the array at
        // the edges.
        val half = area.width() / 20
        val rect = Rect(
            maxOf(cx - half, area.left), maxOf(cy - half, area.top),
            minOf(cx + half, area.right), minOf(cy + half, area.bottom)
        )
        // The same region drives both focus and exposure metering.
        val regions = arrayOf(MeteringRectangle(rect, MeteringRectangle.METERING_WEIGHT_MAX - 1))
        // AUTO mode with a START trigger runs a single focus sweep over the region.
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO)
        builder.set(CaptureRequest.CONTROL_AF_REGIONS, regions)
        builder.set(CaptureRequest.CONTROL_AE_REGIONS, regions)
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START)
        try {
            // Both completion and failure of this one capture end by calling done on the main
            // thread.
            captureSession.capture(builder.build(), object : CameraCaptureSession.CaptureCallback() {
                override fun onCaptureCompleted(
                    s: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult
                ) {
                    done()
                }

                override fun onCaptureFailed(s: CameraCaptureSession, request: CaptureRequest, failure: CaptureFailure) {
                    done()
                }
            }, mainHandler)
        } catch (e: CameraAccessException) {
            Log.w(TAG, "focus", e)
            mainHandler.post(done)
        }
        // The trigger is reset before the builder goes back to repeating, so the repeating request
        // does not restart the sweep on every frame. The AF mode and regions stay as set here.
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE)
        repeatPreview(builder)
    }

    /**
     * 把预览的当前画面存为 JPEG，结果在主线程交给 SavePictureListener
     */
    fun takePic() {
        // Grabs the frame the TextureView is showing, on the calling thread. Without a session or
        // a bitmap, failure is reported at once.
        val bitmap = if (session != null) textureView.bitmap else null
        if (bitmap == null) {
            listener?.onSavePictureFail()
            return
        }
        thread {
            // Compression runs on a new thread. The file is named after the current time in
            // milliseconds and placed in App's temp directory.
            val file = File(App.getInstance().tempDir, "IMG_" + System.currentTimeMillis() + ".jpg")
            val saved = try {
                // saved holds compress's own result, so a failed encode is reported the same way
                // as an IOException.
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            } catch (e: IOException) {
                Log.w(TAG, "save picture", e)
                false
            }
            // Listener calls are posted back to the main thread.
            mainHandler.post {
                if (saved) listener?.onSavePictureSuccess(file.absolutePath) else listener?.onSavePictureFail()
            }
        }
    }

    /**
     * Always closes the given camera, but clears the fields only when it is still the current
     * device. This keeps a late callback from an old camera from wiping a newer one.
     */
    private fun closeDevice(camera: CameraDevice) {
        camera.close()
        if (device === camera) {
            device = null
            session = null
            previewBuilder = null
        }
    }

    /**
     * Closes the session before the device and resets all state; calling it again with nothing
     * open does nothing.
     */
    private fun release() {
        session?.close()
        session = null
        device?.close()
        device = null
        previewBuilder = null
    }

    companion object {
        private const val TAG = "Camera2Helper"
    }
}

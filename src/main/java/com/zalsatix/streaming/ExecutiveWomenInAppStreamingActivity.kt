/*
 * Runs a live broadcast of the device camera and microphone through the Wowza GoCoder SDK, with a
 * streaming timer and a floating chat panel. onCreate sets up the SDK, binds the views, builds a
 * broadcast config and fills its connection fields once getStreamingDetail returns the stream
 * details. The broadcast button validates that config and starts the stream, and the SDK's status
 * callbacks are posted to the main thread to swap between the idle and streaming layouts. onResume
 * holds back the camera preview until camera and then audio permission are granted, asking for one
 * at a time. The two denial flags keep it from asking again while a denial dialog is waiting for
 * the user's choice.
 */
package com.zalsatix.streaming

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.Toast

import com.zalsatix.ExecutiveWomen.R
import com.zalsatix.eventbrowser.chat.InAppStreamingFloatingChatFragment
import com.zalsatix.eventbrowser.livestream.InAppStreamingActivity
import com.zalsatix.eventbrowser.utils.RuntimePermissionsUtil
import com.zalsatix.model.jsonobjects.InAppStreamDetails
import com.zalsatix.network.NetworkResponseHandler
import com.zalsatix.utils.IliHelperMethods
import com.wowza.gocoder.sdk.api.WowzaGoCoder
import com.wowza.gocoder.sdk.api.broadcast.WOWZBroadcast
import com.wowza.gocoder.sdk.api.broadcast.WOWZBroadcastConfig
import com.wowza.gocoder.sdk.api.configuration.WOWZMediaConfig
import com.wowza.gocoder.sdk.api.devices.WOWZAudioDevice
import com.wowza.gocoder.sdk.api.devices.WOWZCamera
import com.wowza.gocoder.sdk.api.devices.WOWZCameraView
import com.wowza.gocoder.sdk.api.errors.WOWZError
import com.wowza.gocoder.sdk.api.errors.WOWZStreamingError
import com.wowza.gocoder.sdk.api.status.WOWZStatus
import com.wowza.gocoder.sdk.api.status.WOWZStatusCallback

class ExecutiveWomenInAppStreamingActivity:InAppStreamingActivity(),RuntimePermissionsUtil.PermissionActions,WOWZStatusCallback{

    /**
     * Stays null when SDK initialisation fails, and in that case onCreate binds nothing else.
     */
    private var goCoder:WowzaGoCoder?=null
    private var goCoderCameraView:WOWZCameraView?=null
    private var broadcast_button:Button?=null
    private var button_cancelStream:Button?=null
    private var button_finishStream:Button?=null
    private var button_flipCamera:Button?=null
    private var button_flash:Button?=null
    private var chronoMeter_time_streamed:Chronometer?=null
    private var frameLayout_inAppStreamingChat:FrameLayout?=null
    private var goCoderBroadcastConfig:WOWZBroadcastConfig?=null
    private var goCoderAudioDevice:WOWZAudioDevice?=null
    private var goCoderBroadcaster:WOWZBroadcast?=null
    /**
     * The order matters: index 0 is camera and index 1 is audio, and onResume and the two ask
     * methods rely on it.
     */
    private val mRequiredPermissions = arrayOf(Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO)
    /**
     * The two request codes differ so that the permission callbacks can tell which of the two
     * permissions a result belongs to.
     */
    private val cameraRequestCode:Int=37
    private val audioRequestCode:Int=40
    /**
     * While either flag is set, onResume skips both the permission checks and the preview.
     */
    private var cameraPermissionDenied:Boolean=false
    private var audioPermissionDenied:Boolean=false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        goCoder=WowzaGoCoder.init(applicationContext,getString(R.string.wowza_goCoder_key))
        if(goCoder==null){
            val error:WOWZError=WowzaGoCoder.getLastError()
            Log.e(InAppStreamingFloatingChatFragment::class.java.simpleName,"GoCoder SDK error: ${error.errorDescription}")
            Toast.makeText(this,"Error initializing stream",Toast.LENGTH_LONG).show()
            // Returning here leaves every view and SDK field null, so no listener is attached and
            // the safe calls in the other methods do nothing.
            return
        }

        goCoderCameraView=findViewById(R.id.camera_preview)
        broadcast_button=findViewById(R.id.broadcast_button)
        button_cancelStream=findViewById(R.id.button_cancelStream)
        button_flash=findViewById(R.id.button_flash)
        button_flipCamera=findViewById(R.id.button_flipCamera)
        button_finishStream=findViewById(R.id.button_finishStream)
        chronoMeter_time_streamed=findViewById(R.id.chronoMeter_time_streamed)
        frameLayout_inAppStreamingChat=findViewById(R.id.frameLayout_inAppStreamingChat)

        goCoderAudioDevice=WOWZAudioDevice()
        goCoderBroadcaster= WOWZBroadcast()
        goCoderBroadcastConfig= WOWZBroadcastConfig(WOWZMediaConfig.FRAME_SIZE_640x480)

        // The details arrive asynchronously. Until onSuccess runs, the config keeps only its frame
        // size, and the broadcast button validates that unfilled config.
        getStreamingDetail(object : NetworkResponseHandler<InAppStreamDetails>(){
            override fun onSuccess(result: InAppStreamDetails?) {
                goCoderBroadcastConfig?.apply {
                    hostAddress=result?.hostAddress
                    // A missing result or port falls back to 1935.
                    portNumber=result?.portNumber?:1935
                    applicationName=result?.applicationName
                    streamName=result?.streamName
                    username=result?.username
                    password=result?.password
                    // The camera view and audio device are attached here as the video and audio
                    // sources, so the broadcast only has media after the details have arrived.
                    videoBroadcaster= goCoderCameraView
                    audioBroadcaster=goCoderAudioDevice
                }
            }

            override fun onRequestAddedToQueue(requestId: Int) {

            }

            override fun handleCommonErrorBehaviour() {

            }

        })

        broadcast_button?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // A null validation error means the config can be used; otherwise its description
                // is shown and no broadcast is started.
                val configValidationError:WOWZStreamingError?=goCoderBroadcastConfig?.validateForBroadcast()
                if(configValidationError==null){
                    startStream()
                }
                else{
                    Toast.makeText(this@ExecutiveWomenInAppStreamingActivity,configValidationError.errorDescription,Toast.LENGTH_LONG).show()
                }
            }

        })

        button_flipCamera?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                goCoderCameraView?.let {cameraView->
                    if(cameraView.isSwitchCameraAvailable){
                        cameraView.switchCamera()
                        // The new camera may not have a flash, so the flash button's visibility is
                        // checked again after every switch.
                        hideShowFlashButton()
                    }
                    else{
                        // The flip button hides itself once switching turns out to be unavailable,
                        // so the user is not offered it again.
                        view?.visibility=View.GONE
                        Toast.makeText(this@ExecutiveWomenInAppStreamingActivity,"Your device doesn't support switching cameras with current streaming settings.",Toast.LENGTH_LONG).show()
                    }
                }
            }
        })

        button_finishStream?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // This only ends the broadcast. The IDLE status that follows restores the idle
                // layout, and the activity stays open.
                endStream()
            }
        })

        button_cancelStream?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // The broadcast is ended before the activity finishes. The end call only happens
                // if the broadcaster reports that it is running.
                endStream()
                finish()
            }
        })

        button_flash?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                goCoderCameraView?.camera?.let {camera->
                        camera.isTorchOn=!camera.isTorchOn
                        if (camera.isTorchOn) {
                            button_flash?.background = getDrawable(com.zalsatix.eventbrowser.R.drawable.ic_flash_on)
                        } else
                            button_flash?.background = getDrawable(com.zalsatix.eventbrowser.R.drawable.ic_flash_off)
                }
            }

        })


    }

    /**
     * Driven only by the RUNNING and IDLE statuses. The finish button and timer become INVISIBLE
     * rather than GONE, so they keep their space in the layout.
     */
    private fun updateViews(isRunning:Boolean){
        if(isRunning){
            broadcast_button?.visibility=View.GONE
            button_finishStream?.visibility=View.VISIBLE
            chronoMeter_time_streamed?.visibility=View.VISIBLE
            frameLayout_inAppStreamingChat?.visibility=View.VISIBLE
            updateChronometer(true)
            showFloatingChat(true)
        }
        else{
            updateChronometer(false)
            broadcast_button?.visibility=View.VISIBLE
            button_finishStream?.visibility=View.INVISIBLE
            chronoMeter_time_streamed?.visibility=View.INVISIBLE
            frameLayout_inAppStreamingChat?.visibility=View.GONE
            showFloatingChat(false)
        }
    }

    private fun showFloatingChat(show:Boolean){
        if(show){
            floatingChatFragment?.let { fragment->
                if(supportFragmentManager.findFragmentByTag(InAppStreamingFloatingChatFragment::class.java.simpleName)==null){
                    supportFragmentManager.run {
                        beginTransaction().add(R.id.frameLayout_inAppStreamingChat,fragment,InAppStreamingFloatingChatFragment::class.java.simpleName).commit()
                    }
                }
                frameLayout_inAppStreamingChat?.visibility=View.VISIBLE
            }
        }
        else{
            frameLayout_inAppStreamingChat?.visibility=View.GONE
        }
    }

    private fun updateChronometer(start:Boolean){
        chronoMeter_time_streamed?.let { meter->
            if(start) {
                // The base is reset to the current time, so every new broadcast counts from zero
                // instead of carrying on from the last run.
                meter.base=SystemClock.elapsedRealtime()
                meter.start()
            }
            else {
                meter.stop()
            }
        }
    }

    private fun startStream(){
        goCoderBroadcaster?.let { goCoderBroadcaster->
            if(goCoderBroadcaster.status?.isRunning==false){
                goCoderBroadcaster.startBroadcast(goCoderBroadcastConfig,this)
            }
        }
    }

    private fun endStream(){
        goCoderBroadcaster?.let { goCoderBroadcaster->
            if(goCoderBroadcaster.status?.isRunning==true){
                goCoderBroadcaster.endBroadcast(this)
            }

        }
    }

    private fun hideShowFlashButton(){
        button_flash?.visibility=if(goCoderCameraView?.camera?.hasCapability(WOWZCamera.FLASH)==true) View.VISIBLE else View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Camera is asked for first, and audio only once camera no longer needs asking. When the
        // activity resumes after each request, this runs again and moves to the next step.
        if(!cameraPermissionDenied && !audioPermissionDenied){
            when{
                RuntimePermissionsUtil.shouldAskPermission(this,mRequiredPermissions[0])->{
                    askCameraPermission()
                }
                RuntimePermissionsUtil.shouldAskPermission(this,mRequiredPermissions[1])->{
                    askAudioPermission()
                }
                else->{
                    goCoderCameraView?.let { cameraView->
                        if(cameraView.isPreviewPaused){
                            cameraView.onResume()
                        }
                        else{
                            cameraView.startPreview()
                        }
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        goCoderCameraView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends a running broadcast so that it does not outlive the activity.
        endStream()
    }

    private fun askCameraPermission(){
        RuntimePermissionsUtil.askPermission(this,mRequiredPermissions[0],cameraRequestCode)
    }

    private fun askAudioPermission(){
        RuntimePermissionsUtil.askPermission(this,mRequiredPermissions[1],audioRequestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Each request here asks for a single permission, so only the first entry, if any, is passed on.
        permissions.firstOrNull()?.let{RuntimePermissionsUtil.receivedPermissionResult(this,requestCode,it,this@ExecutiveWomenInAppStreamingActivity)}
    }


    /**
     * Nothing is needed here, because the next onResume finds the permission granted and moves on.
     */
    override fun permissionGranted(requestCode: Int) {

    }

    /**
     * Sets the matching flag so that onResume does not ask again while the dialog is showing. The
     * dialog cannot be cancelled, so the user must either ask again or leave.
     */
    override fun permissionDenied(requestCode: Int) {
        if(requestCode==cameraRequestCode){
            cameraPermissionDenied=true
        }

        else if(requestCode==audioRequestCode){
            audioPermissionDenied=true
        }

        AlertDialog.Builder(this, R.style.AppSpecializedDialogs).setMessage("In order to stream, please grant the app the permission.").setCancelable(false).setPositiveButton(R.string.ok,object : DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface, which: Int) {
                di.dismiss()
                if(requestCode==cameraRequestCode){
                    // The flag is cleared before asking again, so a later resume can continue the
                    // permission flow.
                    cameraPermissionDenied=false
                    askCameraPermission()
                }

                else if(requestCode==audioRequestCode){
                    audioPermissionDenied=false
                    askAudioPermission()
                }
            }

        }).setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface, which: Int) {
                finish()
            }

        }).show()
    }

    /**
     * When the system will no longer show the request, the user is sent to this app's settings
     * screen instead of being asked again.
     */
    override fun permissionBlocked(requestCode: Int) {
        if(requestCode==cameraRequestCode){
            cameraPermissionDenied=true
        }

        else if(requestCode==audioRequestCode){
            audioPermissionDenied=true
        }


        AlertDialog.Builder(this, R.style.AppSpecializedDialogs).setMessage("In order to stream, please grant the app the permission.").setCancelable(false).setPositiveButton(R.string.ok,object : DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface, which: Int) {
                if(requestCode==cameraRequestCode){
                    // Clearing the flag here lets onResume check the permission again when the
                    // user comes back from settings.
                    cameraPermissionDenied=false
                }

                else if(requestCode==audioRequestCode){
                    audioPermissionDenied=false
                }
                di.dismiss()
                IliHelperMethods.goToThisAppSettings(this@ExecutiveWomenInAppStreamingActivity)
            }

        }).setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface, which: Int) {
                finish()
            }

        }).show()

    }

    /**
     * The status is posted to the main looper because the views it changes must be updated on the
     * UI thread.
     */
    override fun onWZStatus(status: WOWZStatus?) {
        Handler(Looper.getMainLooper()).post(object : Runnable{
            override fun run() {
                // RUNNING switches to the streaming layout and IDLE back to idle. All other
                // states leave the views unchanged.
                when(status?.state){
                    WOWZStatus.RUNNING->{
                        updateViews(true)
                    }

                    WOWZStatus.IDLE->{
                        updateViews(false)
                    }
                }
            }

        })
    }

    /**
     * Logs the status and shows a toast on the main thread. The layout and the broadcast are left
     * as they are.
     */
    override fun onWZError(status: WOWZStatus?) {
        Log.e("StreamingActivityError","onWowzaError: + $status")
        Handler(Looper.getMainLooper()).post(object : Runnable{
            override fun run() {
                Toast.makeText(this@ExecutiveWomenInAppStreamingActivity,"Error in livestream.",Toast.LENGTH_LONG).show()
            }
        })
    }
}

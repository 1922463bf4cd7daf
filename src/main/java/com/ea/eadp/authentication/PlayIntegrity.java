/*
 * Requests a Play Integrity token for a caller-supplied nonce and returns it to native code
 * together with a device hash. requestIntegrityToken builds the request from the current activity,
 * then the success, failure or cancel listener reports through onCallback using the caller's
 * pointer; errors thrown while setting up are reported the same way. getDeviceHash supplies the
 * second value only on success.
 */
package com.ea.eadp.authentication;

import android.os.Build;
import android.util.Base64;

import com.ea.eadp.foundation.ApplicationLifecycle;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PlayIntegrity {
	/**
	 * Receives an error with a null token and hash, or a null error with a token and hash.
	 */
	private static native void onCallback(long callback, String error, String integrity_token, String native_app_instance_info_client_req_hash);

	private static String getDeviceHash() throws NoSuchAlgorithmException{
		int coreNumber = Runtime.getRuntime().availableProcessors();
		// The input concatenates the build manufacturer, product, model, device and board with the
		// processor count, so on an 8-core device the string ends in "8"; devices identical in
		// these fields hash the same.
		String deviceIdStr = Build.MANUFACTURER +
					Build.PRODUCT +
					Build.MODEL +
					Build.DEVICE +
					Build.BOARD +
					String.valueOf(coreNumber);

		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			messageDigest.update(deviceIdStr.getBytes());
			byte[] digest = messageDigest.digest();
			// SHA-256 yields 32 bytes, which Base64 without line wrapping turns into 44
			// characters.
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			// If the SHA-256 algorithm is not available, throw an exception
			throw e;
		}
	}

	public static void requestIntegrityToken(final long callbackPtr, String nonce) {
		try {
			Task<IntegrityTokenResponse> integrityTokenTask;
			IntegrityManager integrityManager = IntegrityManagerFactory.create(ApplicationLifecycle.getInstance().getCurrentActivity());
			integrityTokenTask = integrityManager.requestIntegrityToken(
					IntegrityTokenRequest.builder()
							.setNonce(nonce)
							.build());

			integrityTokenTask.addOnSuccessListener(new OnSuccessListener<IntegrityTokenResponse>() {
				@Override
				public void onSuccess(IntegrityTokenResponse integrityTokenResponse) {
					try {
						// A failure in computing the hash after a token has arrived is reported as
						// an error, and the token is dropped.
						String requestHash = getDeviceHash();
						onCallback(callbackPtr, null, integrityTokenResponse.token(), requestHash);
					} catch (Exception e) {
						String err = String.format("IntegrityTokenRequest failed with exception:\nCause:%s", e.getMessage());
						onCallback(callbackPtr, err, null, null);
					}
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					String err = String.format("IntegrityTokenRequest failed with exception:\nCause:%s", e.getMessage());
					onCallback(callbackPtr, err, null, null);
				}
			}).addOnCanceledListener(new OnCanceledListener() {
				@Override
				public void onCanceled() {
					String err = "IntegrityTokenRequest canceled by the service";
					onCallback(callbackPtr, err, null, null);
				}
			});
		} catch (Exception e) {
			String err = String.format("requestIntegrityToken() resulted in exception\nCause:%s", e.getMessage());
			onCallback(callbackPtr, err, null, null);
		}
	}
}

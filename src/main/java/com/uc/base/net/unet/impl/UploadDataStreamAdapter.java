/*
 * Feeds a request body to the native upload stream. Native calls readData and rewind, which post
 * work to the executor; the body then answers through the UploadDataSink callbacks, which pass
 * byte counts or completion on to native. callbackState, checked under lock, keeps at most one
 * length, read or rewind call in flight. A destroy that arrives mid-read is deferred until that
 * read ends. Failures from the body or the executor go to the error callback given to initialize.
 */
package com.uc.base.net.unet.impl;

import android.annotation.SuppressLint;

import com.alibaba.mbg.unet.internal.UNetRequestJni;
import com.alibaba.mbg.unet.internal.UploadDataSink;
import com.alibaba.mbg.unet.internal.UploadDataStreamJni;
import com.uc.base.net.unet.UnetLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/**
 * Java adapter class for the C++ UploadDataStream class.
 * An instance of this class is allocated and owned by a java owner.
 *
 * <p>Methods in this class need to be synchronized since they can be called on arbitrary threads
 */
public final class UploadDataStreamAdapter implements UploadDataSink, UploadDataStreamJni.Delegate {
    /**
     * Synchronizes access to {@link #nativeStream},
     * {@link #callbackState} and {@link #destroyPending}.
     */
    private final Object lock = new Object();

    /**
     * With a null executor, postTask drops every task, so reads and rewinds never run.
     */
    private final Executor executor;

    /** The upload data provider that reads, rewinds and closes the body. */
    private final RequestBody dataProvider;

    /**
     * Amount of data remaining to upload.
     */
    private long remainingBytes;

    /**
     * Error callback to be invoked when underlying implementation's read/rewind methods throw
     * exception.
     */
    private UploadErrorCallback errorHandler;

    /**
     * Set by readData outside the lock and cleared when a read ends. Its position after the body
     * writes gives the byte count.
     */
    private ByteBuffer readBuffer = null;

    /**
     * JNI delegate.
     */
    private final UploadDataStreamJni jni;

    /**
     * The url that initializes this upload stream.
     */
    private String requestUrl;

    /**
     * The total content length. This will be -1 for chunked content.
     */
    private long contentLength;

    /**
     * The current native C++ upload stream.
     */
    private long nativeStream = 0;

    /**
     * Any value other than NOT_IN_CALLBACK means the body is mid-call, and checkState rejects an
     * overlapping request.
     */
    private CallbackState callbackState = CallbackState.NOT_IN_CALLBACK;

    /**
     * Set when native destroys the stream during a read. destroyIfPending finishes the destroy
     * once that read ends.
     */
    private boolean destroyPending = false;

    /**
     * A task used to wrap user data provider read operations.
     */
    private final Runnable readTask = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                if (nativeStream == 0) {
                    return;
                }
                // READ is set before the lock is released, so a concurrent destroy is deferred.
                // The body is then called outside the lock.
                checkState(CallbackState.NOT_IN_CALLBACK);
                if (readBuffer == null) {
                    throw new IllegalStateException("Unexpected readData call. Buffer is null");
                }
                callbackState = CallbackState.READ;
            }
            try {
                dataProvider.read(UploadDataStreamAdapter.this, readBuffer);
            } catch (Exception exception) {
                reportError(exception);
            }
        }
    };


    public UploadDataStreamAdapter(RequestBody dataProvider, Executor executor) {
        this.executor = executor;
        this.dataProvider = dataProvider;
        this.jni = new UploadDataStreamJni(this);
    }

    @Override
    public void readData(ByteBuffer buffer) {
        this.readBuffer = buffer;
        postTask(readTask);
    }

    @Override
    public void rewind() {
        postTask(new Runnable() {
            @Override
            public void run() {
                rewindData();
            }
        });
    }

    @Override
    public void onUploadDataStreamDestroyed() {
        destroyStream();
    }

    private void checkState(CallbackState expectedState) {
        if (callbackState != expectedState) {
            throw new IllegalStateException("Expected " + expectedState + ", but was " + callbackState);
        }
    }

    /**
     * During a read, only the pending flag is set. Otherwise the native stream is destroyed and
     * zeroed under the lock, and the body is closed later on the executor. A later call finds zero
     * and does nothing.
     */
    private void destroyStream() {
        synchronized (lock) {
            if (callbackState == CallbackState.READ) {
                destroyPending = true;
                return;
            }
            if (nativeStream == 0) {
                return;
            }
            UploadDataStreamJni.nativeDestroy(nativeStream);
            nativeStream = 0;
        }

        // Destroy before post to the executor.
        postTask(new Runnable() {
            @Override
            public void run() {
                closeProvider();
            }
        });
    }

    /**
     * Callers hold the lock and have already left READ. Calling destroyStream here re-enters the
     * same monitor, which Java allows.
     */
    private void destroyIfPending() {
        synchronized (lock) {
            if (callbackState == CallbackState.READ) {
                // should not happen
                throw new IllegalStateException("Method should not be called when read has not completed.");
            }

            if (destroyPending) {
                destroyStream();
            }
        }
    }

    private void closeProvider() {
        try {
            dataProvider.close();
        } catch (IOException e) {
            UnetLog.error("new_unet", "UploadDataStream Exception thrown when closing", e);
        }
    }

    private void rewindData() {
        synchronized (lock) {
            if (nativeStream == 0) {
                return;
            }
            checkState(CallbackState.NOT_IN_CALLBACK);
            callbackState = CallbackState.REWIND;
        }
        try {
            dataProvider.rewind(this);
        } catch (Exception exception) {
            reportError(exception);
        }
    }

    private void reportError(Throwable throwable) {
        synchronized (lock) {
            // For example, initialize sets GET_LENGTH, so a throwing getLength lands here, the
            // state is reset and the error callback fires.
            if (callbackState == CallbackState.NOT_IN_CALLBACK) {
                throw new IllegalStateException("There is no read or rewind or length check in progress.");
            }
            callbackState = CallbackState.NOT_IN_CALLBACK;
            readBuffer = null;
            destroyIfPending();
        }
        // Placed after the synchronized block, but onReadError and onRewindError call this while
        // already holding the lock.
        errorHandler.onError(throwable);
    }

    /**
     * Attaches to the provided url request and initializes native counterpart.
     *
     * @param urlRequest An url request.
     */
    void attachToRequest(long urlRequest) {
        synchronized (lock) {
            nativeStream = jni.nativeCreateJni();
            // contentLength is handed to native here, so initialize must run first for the real
            // length to reach native.
            UNetRequestJni.nativeSetUploadDataStream(urlRequest, nativeStream, contentLength);
        }
    }

    void initialize(UploadErrorCallback errorHandler, String requestUrl) {
        UnetLog.debug("new_unet", "UploadDataStream initializeWithRequest urlRequest:" + requestUrl);
        this.requestUrl = requestUrl;
        synchronized (lock) {
            this.errorHandler = errorHandler;
            // GET_LENGTH lets reportError accept a getLength failure.
            this.callbackState = CallbackState.GET_LENGTH;
        }

        try {
            contentLength = dataProvider.getLength();
            remainingBytes = contentLength;
        } catch (Throwable t) {
            reportError(t);
        }
        synchronized (lock) {
            callbackState = CallbackState.NOT_IN_CALLBACK;
        }
    }

    @Override
    public void onReadError(Exception exception) {
        synchronized (lock) {
            checkState(CallbackState.READ);
            reportError(exception);
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onReadSucceeded(boolean last) {
        synchronized (lock) {
            checkState(CallbackState.READ);
            // Example: with contentLength 100, reads of 60 and then 50 leave remainingBytes at -10
            // and throw "length 110 exceeds expected length 100". A chunked length of -1 skips
            // both checks.
            if (last && contentLength >= 0) {
                throw new IllegalArgumentException("Non-chunked upload can't have last chunk");
            }
            int bytesRead = readBuffer.position();
            remainingBytes -= bytesRead;
            if (remainingBytes < 0 && contentLength >= 0) {
                throw new IllegalArgumentException(String.format(
                        "Read upload data length %d exceeds expected length %d",
                        contentLength - remainingBytes, contentLength));
            }
            readBuffer = null;
            callbackState = CallbackState.NOT_IN_CALLBACK;

            // A destroy requested during the read runs first. If it zeroed the stream, native is
            // not told about the bytes.
            destroyIfPending();
            if (nativeStream == 0) {
                return;
            }
            UploadDataStreamJni.nativeOnReadSucceeded(nativeStream, bytesRead, last);
        }
    }

    @Override
    public void onRewindError(Exception exception) {
        synchronized (lock) {
            checkState(CallbackState.REWIND);
            reportError(exception);
        }
    }

    @Override
    public void onRewindSucceeded() {
        synchronized (lock) {
            checkState(CallbackState.REWIND);
            callbackState = CallbackState.NOT_IN_CALLBACK;
            // After a rewind the whole body is expected again.
            remainingBytes = contentLength;

            if (nativeStream == 0) {
                return;
            }
            UploadDataStreamJni.nativeOnRewindSucceeded(nativeStream);
        }
    }

    void postTask(Runnable task) {
        try {
            // If the executor rejects the task, the failure goes to errorHandler, which is set by
            // initialize.
            if (executor != null) {
                executor.execute(task);
            }
        } catch (Throwable e) {
            UnetLog.error("new_unet", "UploadDataStream postTaskToExecutor failed.  " + e);
            errorHandler.onError(e);
        }
    }

    /**
     * The error callback function definition.
     */
    public interface UploadErrorCallback {
        void onError(Throwable exception);
    }

    // Keeps track of work being performed by the destination Executor.
    enum CallbackState {
        READ, REWIND, GET_LENGTH, NOT_IN_CALLBACK
    }
}

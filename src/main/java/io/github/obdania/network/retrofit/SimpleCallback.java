/*
 * Turns retrofit2 callbacks into two hooks to override: onSuccess for a successful response with a
 * body, and onFailure(Throwable) for everything else, which prints the stack trace by default.
 */
package io.github.obdania.network.retrofit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class SimpleCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A successful response without a body, such as a 204, also counts as a failure.
        if (response.isSuccessful() && response.body() != null) {
            this.onSuccess(response.body());
        } else {
            this.onFailure(call, new HttpException(response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        this.onFailure(throwable);
    }

    public void onSuccess(T data) {

    }

    public void onFailure(Throwable throwable) {
        throwable.printStackTrace();
    }

}

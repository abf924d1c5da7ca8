/*
 * Retrofit interface that declares the POST endpoints for fetching so, runtime library, plugin,
 * card and TV data, saving feedback, and reading app info and runtime config. Each method only
 * builds a Call, and nothing is sent until the caller executes or enqueues it. The header
 * annotations are attached as literal request headers. Choosing @Body or @FormUrlEncoded with
 * @FieldMap decides whether the params map is serialized by a converter or sent as form fields.
 */
package app.api;

import dradelor.sdk.core.entity.AppInfoEntity;
import dradelor.sdk.core.entity.BaseEntity;
import dradelor.sdk.core.entity.FeedbackEntity;
import dradelor.sdk.core.entity.InfoEntity;
import dradelor.sdk.core.entity.InitEntity;
import dradelor.sdk.core.entity.NewBaseEntity;
import dradelor.sdk.core.entity.PlgInfoEntity;
import dradelor.sdk.core.entity.RuntimeInfoEntity;
import dradelor.sdk.core.entity.SoInfoEntity;

import io.github.obdania.network.retrofit.ConverterType;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiService {

	@Headers({"isEncode:true", "backupcdn:true", "tracking:1", "x-es-dy-group:api"})
	@POST("/extscreenapi/api/extend_screen/v2/so/getSo")
	Call<NewBaseEntity<SoInfoEntity>> getSo(@Body Map<String, String> params);

	@Headers({"isEncode:true", "tracking:1"})
	@POST("/extscreenapi/api/v1/zero/user/feedback/save")
	Call<FeedbackEntity> saveFeedback(@Body Map<String, Object> params);

	@Headers({"isEncode:true", "backupcdn:true", "tracking:1"})
	@POST("/extscreenapi/api/extend_screen/v2/runLib/getRunLib")
	Call<NewBaseEntity<RuntimeInfoEntity>> getRunLib(@Body Map<String, String> params);

	/**
	 * Form-encoded, so each map entry becomes a name=value field and no body converter is
	 * involved.
	 */
	@Headers({"tracking:1"})
	@FormUrlEncoded
	@POST("/v1/client/appinfo")
	Call<BaseEntity<AppInfoEntity>> getAppInfo(@FieldMap Map<String, String> params);

	@ConverterType(1)
	@Headers({"tracking:1", "x-es-dy-group:api"})
	@POST("/v1/client/tvinit")
	Call<BaseEntity<InitEntity>> getTvInit(@Body Map<String, String> params);

	/**
	 * ResponseBody skips conversion, leaving the caller to read and close the raw body.
	 */
	@Headers({"tracking:1"})
	@FormUrlEncoded
	@POST("/extscreenapi/api/v3/zero/user/agreement/getRuntimeConfig")
	Call<ResponseBody> getRuntimeConfig(@FieldMap Map<String, String> params);

	@Headers({"isEncode:true", "backupcdn:true", "tracking:1", "x-es-dy-group:api"})
	@POST("/extscreenapi/api/extend_screen/v2/plugin/getPlugin")
	Call<NewBaseEntity<PlgInfoEntity>> getPlugin(@Body Map<String, String> params);

	@Headers({"isEncode:true", "backupcdn:true", "tracking:1"})
	@POST("/extscreenapi/api/extend_screen/v2/card/cardInfo")
	Call<BaseEntity<InfoEntity>> getCardInfo(@Body Map<String, Object> params);

	@ConverterType(1)
	@Headers({"tracking:1", "backupcdn:true", "x-es-dy-group:api"})
	@POST("/v1/client/tvinfo")
	Call<BaseEntity<InfoEntity>> getTvInfo(@Body Map<String, Object> params);
}

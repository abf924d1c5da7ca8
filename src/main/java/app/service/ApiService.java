package app.service;

import com.google.gson.JsonObject;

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

/**
 * Api Service Interface
 */
public interface ApiService {

    /**
     * 获取应用信息
     */
    @Headers({
            "tracking:1"
    })
    @POST("/v1/client/appinfo")
    @FormUrlEncoded
    Call<BaseEntity<AppInfoEntity>> getAppInfo(@FieldMap Map<String, String> params);

    /**
     * 获取电视端信息
     */
    @Headers({
            "tracking:1", "backupcdn:true", "x-es-dy-group:api"
    })
    @POST("/v1/client/tvinfo")
    @ConverterType(1)
    Call<BaseEntity<InfoEntity>> getTvInfo(@Body Map<String, Object> params);

    /**
     * 获取电视端初始化数据
     */
    @Headers({
            "tracking:1", "x-es-dy-group:api"
    })
    @POST("/v1/client/tvinit")
    @ConverterType(1)
    Call<BaseEntity<InitEntity>> getTvInit(@Body Map<String, String> params);

    /**
     * 运行时配置
     */
    @Headers(value = {
            "tracking:1"
    })
    @POST("/extscreenapi/api/v3/zero/user/agreement/getRuntimeConfig")
    @FormUrlEncoded
    Call<ResponseBody> getRuntimeConfig(@FieldMap Map<String, String> params);

    /**
     * 获取卡片信息
     */
    @Headers({
            "isEncode:true", "backupcdn:true", "tracking:1"
    })
    @POST("/extscreenapi/api/extend_screen/v2/card/cardInfo")
    Call<BaseEntity<InfoEntity>> getCardInfo(@Body Map<String, Object> params);

    /**
     * 获取插件信息
     */
    @Headers({
            "isEncode:true", "backupcdn:true", "tracking:1", "x-es-dy-group:api"
    })
    @POST("/extscreenapi/api/extend_screen/v2/plugin/getPlugin")
    Call<NewBaseEntity<PlgInfoEntity>> getPlugin(@Body Map<String, String> params);

    /**
     * 获取运行环境信息
     */
    @Headers({
            "isEncode:true", "backupcdn:true", "tracking:1"
    })
    @POST("/extscreenapi/api/extend_screen/v2/runLib/getRunLib")
    Call<NewBaseEntity<RuntimeInfoEntity>> getRuntimeLib(@Body Map<String, String> params);

    /**
     * 保存反馈信息
     */
    @Headers({
            "isEncode:true", "tracking:1"
    })
    @POST("/extscreenapi/api/v1/zero/user/feedback/save")
    Call<FeedbackEntity> saveFeedback(@Body Map<String, Object> params);

    /**
     * 获取插件 packages
     */
    @Headers({
            "isEncode:true", "tracking:1", "x-es-dy-group:api"
    })
    @POST("/extscreenapi/api/extend_screen/v2/plugin/package/getPluginList")
    Call<JsonObject> getPluginList(@Body Map<String, Object> params);

    /**
     * 获取 so 库信息
     */
    @Headers({
            "isEncode:true", "backupcdn:true", "tracking:1", "x-es-dy-group:api"
    })
    @POST("/extscreenapi/api/extend_screen/v2/so/getSo")
    Call<NewBaseEntity<SoInfoEntity>> getSoInfo(@Body Map<String, String> params);

}

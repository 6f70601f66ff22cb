package zendaria;

import org.json.JSONObject;

/**
 * 风险数据的一项采集：key 为采集项，inputJson 为其参数，结果为 JSON
 */
public interface DataCollector {
    JSONObject query(String key, String inputJson);
}

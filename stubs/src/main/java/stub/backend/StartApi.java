/*
 * The backend stand-in's area for the program's start: the H5 pages of HOMEPAGE_HOST (the home, the
 * user centre, the privacy policy and any other page under h5app/) as plain placeholder pages. The
 * home and the user centre tell the app through the JS bridge (DR_NativeCall) which nav icon and
 * which right-hand menu they want, as the shell's MainWebActivity reads them.
 */
package stub.backend;

import java.util.Map;

final class StartApi {

    private StartApi() {
    }

    static void register(Backend b) {
        b.route(Backend.Server.HOMEPAGE, "GET", "h5app/{page}", req -> page(b, req));
    }

    private static Object page(Backend b, Backend.Request req) {
        String page = req.pathParams.get("page");
        b.table("pagesServed").merge(page, 1, (a, c) -> (Integer) a + 1);
        switch (page) {
            case "index.html":
                return html("速贷", NATIVE_CALL.formatted("personInfo", "services"),
                        "<p>借款额度最高 20000 元</p>"
                                + "<p><a href=\"/h5app/loan.html\" onclick=\"return openPage(this.href)\">立即借款</a></p>"
                                + "<p>上传证件照片 <input type=\"file\" accept=\"image/*\"></p>");
            case "user-center.html":
                return html("个人中心", NATIVE_CALL.formatted("goBack", ""),
                        "<p><a href=\"tel:4000000000\">客服电话</a></p>"
                                + "<p><a href=\"sms:4000000000\">短信客服</a></p>"
                                + "<p><a href=\"mailto:service@lender.example\">邮件客服</a></p>"
                                + "<p><a href=\"/h5app/contract.pdf\">借款协议</a></p>");
            case "privacy.html":
                return html("隐私政策", "", "<p>我们只在提供借款服务所需的范围内收集和使用您的个人信息。</p>");
            default:
                return html(page, "", "<p>" + page + "</p>" + query(req.query));
        }
    }

    private static String query(Map<String, String> query) {
        StringBuilder sb = new StringBuilder();
        query.forEach((k, v) -> sb.append("<p>").append(k).append(": ").append(v).append("</p>"));
        return sb.toString();
    }

    /** The page's call to the app once the bridge is ready: the nav icon (left) and the menu (right). */
    private static final String NATIVE_CALL = """
            function nativeCall() {
              WebViewJavascriptBridge.callHandler('DR_NativeCall', '{"left":"%s","right":"%s"}');
            }
            if (window.WebViewJavascriptBridge) { nativeCall(); }
            else { document.addEventListener('WebViewJavascriptBridgeReady', nativeCall); }
            """;

    private static String html(String title, String script, String body) {
        return """
                <!DOCTYPE html>
                <html><head><meta charset="utf-8"><title>%s</title></head>
                <body>
                <h1>%s</h1>
                %s
                <script>
                function openPage(url) {
                  WebViewJavascriptBridge.callHandler('DR_OpenNewPage', JSON.stringify({url: url, type: ''}));
                  return false;
                }
                %s
                </script>
                </body></html>
                """.formatted(title, title, body, script);
    }
}

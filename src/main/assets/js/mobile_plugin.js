// Theme pages of the social network. Gives the page one object, BrimevoMobilePlugin, that passes
// its calls to the browser's _MobilePluginLoader bridge. Each jsCallback is script text the browser
// runs with the answer put in for its placeholders ([$VkToken], [$UserId], [$isError],
// [$ErrorMessage], [$answer]).
(function () {
    if (window.BrimevoMobilePlugin || !window._MobilePluginLoader) {
        return;
    }
    var bridge = window._MobilePluginLoader;

    window.BrimevoMobilePlugin = {
        getVkToken: function (jsCallback) {
            bridge.getVkToken(jsCallback);
        },
        // base64data: the file's bytes in base64
        executePostRequestMultipart: function (url, base64data, filename, contentType, jsCallback) {
            bridge.executePostRequestMultipart(url, base64data, filename, contentType, jsCallback);
        },
        // the browser downloads downloadUrl and sends the file to uploadUrl
        uploadFile: function (uploadUrl, downloadUrl, filename, contentType, jsCallback) {
            bridge.uploadFile(uploadUrl, downloadUrl, filename, contentType, jsCallback);
        }
    };
})();

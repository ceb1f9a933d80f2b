// Theme pages of the social network. Gives the page one object, BrimevoTheme, that passes its calls
// to the browser's _VkTheme bridge, and a storage with the localStorage calls that keeps its items
// in the browser, so a theme chosen in one tab is known in every tab.
(function () {
    if (window.BrimevoTheme || !window._VkTheme) {
        return;
    }
    var bridge = window._VkTheme;

    window.BrimevoTheme = {
        // true when the page should offer its theme button (the tab is in the side panel)
        isThemeButton: function () {
            return bridge.isThemeButton();
        },
        setTheme: function (json) {
            bridge.setTheme(typeof json === 'string' ? json : JSON.stringify(json));
        },
        // jsCallback is script text run when the user answers; "[$UserSelect]" (quoted) in it
        // becomes the list of the chosen parts
        wallpaperChange: function (colorMain, colorSecondary, isDark, wallpaperUrl, jsCallback) {
            bridge.wallpaperChange(colorMain, colorSecondary, String(isDark), wallpaperUrl || '', jsCallback || '');
        },
        userThemesClick: function () {
            bridge.userThemesClick();
        },
        themeReset: function () {
            bridge.themeReset();
        },
        sendEvent: function (json) {
            bridge.sendEvent(typeof json === 'string' ? json : JSON.stringify(json));
        },
        storage: {
            getItem: function (key) {
                var value = bridge.getItem(String(key));
                return value === undefined ? null : value;
            },
            setItem: function (key, value) {
                bridge.setItem(String(key), String(value));
            },
            removeItem: function (key) {
                bridge.removeItem(String(key));
            }
        },
        log: function (text) {
            bridge.log(String(text));
        }
    };
})();

// Saved logins. For each form with a password field the page asks _KeyStore.loadFormData for the
// login saved for this page and fills it in; when such a form is sent, _KeyStore.saveFormData
// offers to save the login. A form is keyed by actionPath, the page address without its query.
(function () {
    if (window.__brimevoAuthData || !window._KeyStore) {
        return;
    }
    window.__brimevoAuthData = true;

    var actionPath = encodeURIComponent(location.protocol + '//' + location.host + location.pathname);

    function fieldName(input) {
        return input.name || input.id || '';
    }

    function passwordField(form) {
        for (var i = 0; i < form.elements.length; i++) {
            if (form.elements[i].type === 'password') {
                return form.elements[i];
            }
        }
        return null;
    }

    // The last text-like field before the password field.
    function usernameField(form, password) {
        var result = null;
        for (var i = 0; i < form.elements.length; i++) {
            var input = form.elements[i];
            if (input === password) {
                break;
            }
            if (input.tagName === 'INPUT' && /^(text|email|tel|)$/.test(input.type || '')) {
                result = input;
            }
        }
        return result;
    }

    function fill(form) {
        var password = passwordField(form);
        if (!password) {
            return;
        }
        var username = usernameField(form, password);
        var request = {
            payload: {
                forms: [{
                    actionPath: actionPath,
                    actionURL: form.action || location.href,
                    usernameElement: username ? fieldName(username) : '',
                    passwordElement: fieldName(password)
                }]
            }
        };
        var answer = window._KeyStore.loadFormData(JSON.stringify(request));
        if (!answer) {
            return;
        }
        var data = JSON.parse(answer)[0];
        if (username && data.usernameValue) {
            username.value = data.usernameValue;
        }
        if (data.passwordValue) {
            password.value = data.passwordValue;
        }
    }

    function save(form) {
        var password = passwordField(form);
        if (!password || !password.value) {
            return;
        }
        var username = usernameField(form, password);
        var data = {
            payload: {
                actionPath: actionPath,
                actionURL: form.action || location.href,
                usernameElement: username ? fieldName(username) : '',
                passwordElement: fieldName(password),
                usernameValue: username ? username.value : '',
                passwordValue: password.value
            }
        };
        window._KeyStore.saveFormData(JSON.stringify(data));
    }

    for (var i = 0; i < document.forms.length; i++) {
        try {
            fill(document.forms[i]);
        } catch (e) {
            window._KeyStore.log('fill: ' + e);
        }
    }

    document.addEventListener('submit', function (event) {
        try {
            save(event.target);
        } catch (e) {
            window._KeyStore.log('save: ' + e);
        }
    }, true);
})();

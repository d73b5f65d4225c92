// Page side of the didiam bridge (SimpleJavaJsBridge). It is injected as one line, so every
// statement ends with a semicolon and comments stand on lines of their own.
// Calls to Java: _DidiAMJsBridge.callHandler(name, params, callback); they are queued and handed
// over with prompt('didiam://__QUEUE_MESSAGE__/' + JSON array of messages).
// Calls from Java arrive in _DidiAMJsBridge._handleMessageFromNative(messageJSON) and reach the
// handler set with _DidiAMJsBridge.registerHandler(name, function (params, respond) {...}).
(function () {
    if (window._DidiAMJsBridge) {
        return;
    }
    var QUEUE_URL = 'didiam://__QUEUE_MESSAGE__/';
    var handlers = {};
    var callbacks = {};
    var queue = [];
    var uid = 0;
    function flush() {
        var messages = queue;
        queue = [];
        window.prompt(QUEUE_URL + JSON.stringify(messages));
    }
    function send(message, callback) {
        if (callback) {
            uid = uid + 1;
            message.callbackId = 'js_cb_' + uid;
            callbacks[message.callbackId] = callback;
        }
        queue.push(message);
        flush();
    }
    window._DidiAMJsBridge = {
        callHandler: function (handlerName, params, callback) {
            send({handlerName: handlerName, params: params || {}}, callback);
        },
        registerHandler: function (handlerName, handler) {
            handlers[handlerName] = handler;
        },
        _handleMessageFromNative: function (messageJSON) {
            var message = typeof messageJSON === 'string' ? JSON.parse(messageJSON) : messageJSON;
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                delete callbacks[message.responseId];
                if (callback) {
                    callback(message.responseData);
                }
                return;
            }
            var callbackId = message.callbackId;
            var respond = function (data) {
                if (callbackId) {
                    send({responseId: callbackId, responseData: data || {}});
                }
            };
            var handler = handlers[message.handlerName];
            if (handler) {
                handler(message.params || {}, respond);
            } else {
                respond({status: 1, msg: 'no handler ' + message.handlerName});
            }
        }
    };
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('DidiAMJsBridgeReady', false, false);
    document.dispatchEvent(readyEvent);
})();

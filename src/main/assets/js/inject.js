javascript:(function(){try{(0,eval)(decodeURIComponent(escape(window.atob('${SCRIPT_BODY}'))));}catch(e){if(window.console){console.log('inject: '+e);}}})();

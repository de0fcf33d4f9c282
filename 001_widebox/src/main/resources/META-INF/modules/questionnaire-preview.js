// The text fields of a questionnaire take no more characters than the page gives (150, or 300 in Portuguese).
define(["jquery"], function ($) {
    return function (maxLength) {
        $("input[type=text], input[type=tel], textarea").attr("maxlength", maxLength);
    };
});

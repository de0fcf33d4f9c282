// FilterOrgCodeDetails requires this module by name; the page's form needs nothing more in the browser (its date
// fields are made date inputs by the datepicker module).
define([], function () {
});

// Entry pages call CallImage(url) on a picture; the app opens it full screen through its "OK" bridge.
function CallImage(url) {
    OK.CallImage(url);
}

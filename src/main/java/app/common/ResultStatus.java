package app.common;

public enum ResultStatus {
    INVALID_INPUT,  //유효하지 않은 입력값
    SUCCESS,        //성공
    FAILURE         //실패
}

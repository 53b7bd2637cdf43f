/*
 * Holds a nested JSON response: data carries a status and a msg, whose data list holds entries
 * with trigger_identity and user_id. A converter fills it by reflection, so field names must match
 * the JSON keys exactly. The nested classes are private inner classes, so only this class can name
 * their types.
 */
package com.belbetra.bixi.login.bean;

import java.util.List;

public class BasicResponse {
    public DataReponse data;

    /**
     * No-argument constructor that reflective deserializers can use to instantiate the response
     * before setting data.
     */
    public BasicResponse() {
    }


    public DataReponse getData() {
        return data;
    }

    public void setData(DataReponse data) {
        this.data = data;
    }

    private class DataReponse {
        SubDataResponse msg;
        String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public SubDataResponse getMsg() {
            return msg;
        }

        public void setMsg(SubDataResponse msg) {
            this.msg = msg;
        }
    }

    private class SubDataResponse {
        List<SubSubDataResponse> data;

        public List<SubSubDataResponse> getData() {
            return data;
        }

        public void setData(List<SubSubDataResponse> data) {
            this.data = data;
        }
    }

    private class SubSubDataResponse {
        /**
         * Underscored names mirror the JSON keys; renaming them would leave the values null after
         * parsing.
         */
        String trigger_identity;
        String user_id;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getTrigger_identity() {
            return trigger_identity;
        }

        public void setTrigger_identity(String trigger_identity) {
            this.trigger_identity = trigger_identity;
        }
    }
}

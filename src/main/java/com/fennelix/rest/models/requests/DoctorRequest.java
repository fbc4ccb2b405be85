/*
 * Bundles Gson request bodies for doctor calls: saving specializations, attaching prescription
 * documents, naming an uploaded file, setting the profile picture and updating profile settings.
 * Several constructors take ids as Strings and parse them with Long.parseLong, so a non-numeric or
 * null id throws NumberFormatException while the request is being built. The settings body reads
 * the stored user id from preferences as soon as it is created and reformats the birth date when
 * it is set, logging through the shared static log.
 */
package com.fennelix.rest.models.requests;

import com.google.gson.annotations.SerializedName;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.SpecializationResponseView;
import com.fennelix.rest.models.responses.UploadFileResponse;
import com.fennelix.utils.DateConversionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for Request Models for Doctor
 *
 *
 */
public class DoctorRequest {

    /**
     * Shared by all nested bodies; only setDateOfBirth writes to it.
     */
    static LogFactory.Log log = LogFactory.getLog(DoctorRequest.class);


    public static class SaveSpecializationRequest {

        @SerializedName("specializations")
        private List<Specialization> specialization = new ArrayList<>();

        /**
         * Copies name and services from each response specialization into a request-side
         * Specialization, keeping list order; an empty list yields an empty "specializations"
         * array and a null list throws NullPointerException in the loop.
         */
        public SaveSpecializationRequest(List<SpecializationResponseView.Specialization> listOfSpecializations) {

            for (SpecializationResponseView.Specialization spec : listOfSpecializations) {
                specialization.add(new Specialization(spec));
            }
        }

        /**
         * An inner, non-static class, so each instance needs an enclosing
         * SaveSpecializationRequest, which the outer constructor supplies as this.
         */
        public class Specialization {
            @SerializedName("name")
            private String name;

            @SerializedName("services")
            private String services;

            public Specialization(SpecializationResponseView.Specialization specialization) {
                this.name = specialization.getName();
                this.services = specialization.getServices();
            }
        }

    }

    public static class UpdatePrescriptionRequest {

        @SerializedName("doctorHealthCentreId")
        private long doctorHealthCentreId;

        @SerializedName("patId")
        private long patientId;

        @SerializedName("documents")
        private List<UploadFileResponse.Data> documentList;

        @SerializedName("onlyAttachment")
        private boolean onlyAttachment;

        @SerializedName("shareWithPatient")
        private boolean shareWithPatient;

        /**
         * Parses both ids, for example "42" to 42L, and always sets onlyAttachment and
         * shareWithPatient to true; the document list is stored as passed.
         */
        public UpdatePrescriptionRequest(String doctorHealthCentreId, String patientId, List<UploadFileResponse.Data> documentList) {
            this.doctorHealthCentreId = Long.parseLong(doctorHealthCentreId);
            this.patientId = Long.parseLong(patientId);
            this.documentList = documentList;
            this.onlyAttachment = true;
            this.shareWithPatient = true;
        }
    }

    /**
     * A class representing the update file request in the REST call
     */
    public static class UpdateFileRequest {

        @SerializedName("name")
        private String name;

        @SerializedName("patId")
        private long patientId;

        @SerializedName("path")
        private String path;

        @SerializedName("type")
        private String mediaType;


        /**
         * The patient id string is parsed to long as in UpdatePrescriptionRequest; mediaType is
         * sent under the key "type".
         */
        public UpdateFileRequest(String name, String patientId, String path, String mediaType) {
            this.name = name;
            this.patientId = Long.parseLong(patientId);
            this.path = path;
            this.mediaType = mediaType;
        }
    }

    /**
     * A class representing the update doctor profile request that will be used in the REST call
     */
    public static class UpdateDoctorProfilePicRequest {
        // Constructor
        public UpdateDoctorProfilePicRequest(String profilePictureUri) {
            this.profilePic = profilePictureUri;
        }

        @SerializedName("profilePic")
        public String profilePic;
    }

    /**
     * A class representing the update doctor settings that will be used in the REST call
     */
    public static class UpdateDoctorSettingsRequest {
        /**
         * Reformats the given date from the dd-MMMM-yyyy pattern to yyyy-MM-dd'T'HH:mm:ss'Z'
         * before storing it; the log line prints the parameter, which shadows the field, so it
         * shows the input before conversion.
         */
        public void setDateOfBirth(String dateOfBirth) {
            this.dateOfBirth = DateConversionUtils.convertSimpleDateFormat(dateOfBirth, "dd-MMMM-yyyy",
                    "yyyy-MM-dd'T'HH:mm:ss'Z'");
            log.verbose("date of Birth: " + dateOfBirth);
        }

        /**
         * Evaluated on every construction: reads the "id" string from the app's default
         * preferences and parses it, so building this body needs a stored numeric id; if the key
         * is missing, the fallback passed to getString is not a number and Long.parseLong throws
         * NumberFormatException.
         */
        @SerializedName("id")
        private long id = Long.parseLong(App.get().getDefaultAppSharedPreferences().getString("id", ""));

        @SerializedName("email")
        public String email;

        @SerializedName("profilePic")
        public String profilePic;

        @SerializedName("mobileNumber")
        public String mobileNumber;

        @SerializedName("firstName")
        public String firstName;

        @SerializedName("lastName")
        public String lastName;

        @SerializedName("gender")
        public String gender;

        @SerializedName("dateOfBirth")
        public String dateOfBirth;

        public void setEmail(String email) {
            this.email = email;
        }

        public void setProfilePic(String profilePic) {
            this.profilePic = profilePic;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }


    }
}

/*
 * Holds a flat set of string constants. Each constant is a short label whose text names a screen,
 * drawer entry, tab, button, checkbox, spinner or setting. There is no behavior, no shared mutable
 * state and no call order; other code only reads the values. Because every field is a String set
 * from a literal inside an interface, each is implicitly public, static and final and is a
 * compile-time constant. Java therefore copies the text into each class that uses it, so a changed
 * value reaches those classes only when they are recompiled.
 */
package com.beldator.sa.execution;

/**
 * Fields need no static or final keywords here, because interface fields always carry both, so
 * none of these can be reassigned at runtime. Since they are constants, they may serve as case
 * labels in a switch on a String.
 */
public interface FireBaseConstants {
    public String Submit = "Submit";
    /**
     * The value is masterReRegister, not ReRegister, so any code that matches or stores this label
     * sees the prefixed text, while callers refer to it by the shorter field name.
     */
    public String ReRegister = "masterReRegister";
    /**
     * SignUp holds the text Trial. Lookups or comparisons made with this field therefore use
     * Trial, and a string literal SignUp written elsewhere would not match it.
     */
    public String SignUp = "Trial";
    public String LoginButton = "LoginButton";
    public String ConnectedNext = "ConnectedNext";
    public String StandAloneNext = "StandAloneNext";

    /**
     * This label and the one below belong to the terms screen and its drawer entry. Their values
     * equal their field names, so a rename in Java alone leaves the stored text untouched.
     */
    public String TermsAndCondition = "TermsAndCondition";
    public String ReRegisterNavigationDrawer = "ReRegisterNavigationDrawer";

    /**
     * The run of labels ending in NavigationDrawer has one constant per drawer entry. Two drawer
     * entries holding the same text would be indistinguishable to any code keyed on the value, so
     * new entries need a distinct string.
     */
    public String ReRegisterFragment = "ReRegisterFragment";
    public String SignOutNavigationDrawer = "SignOutNavigationDrawer";
    public String ConfigurationSettingsNavigationDrawer = "ConfigurationSettingsNavigationDrawer";
    /**
     * The value carries ContactsUs while the field name says Contacts, so a search of the source
     * for the text will not find this field by its name.
     */
    public String ContactsNavigationDrawer = "ContactsUsNavigationDrawer";
    public String HelpNavigationDrawer = "HelpNavigationDrawer";
    public String MailTemplateNavigationDrawer = "MailTemplateNavigationDrawer";
    public String SettingsNavigationDrawer = "SettingsNavigationDrawer";
    public String SyncSettingsNavigationDrawer = "SyncSettingsNavigationDrawer";
    public String ExportToExcelNavigationDrawer = "ExportToExcelNavigationDrawer";
    public String PersonalInfoNavigationDrawer = "PersonalInfoNavigationDrawer";
    public String MasterItemsNavigationDrawer = "MasterItemsNavigationDrawer";
    public String MasterChackListNavigationDrawer = "MasterChackListNavigationDrawer";
    /**
     * The field name ends in ProfilemNavigationDrawer but the value reads
     * MasterCostingProfileNavigationDrawer. Code using the field gets the latter text.
     */
    public String MasterCostingProfilemNavigationDrawer = "MasterCostingProfileNavigationDrawer";
    public String MasterCurrencyNavigationDrawer = "MasterCurrencyNavigationDrawer";
    public String MasterPackingMaterialsNavigationDrawer = "MasterPackingMaterialsNavigationDrawer";
    public String MasterPackingTypeNavigationDrawer = "MasterPackingTypeNavigationDrawer";
    public String MasterQuotationNavigationDrawer = "MasterQuotationNavigationDrawer";
    public String MasterRoomNavigationDrawer = "MasterRoomNavigationDrawer";
    public String MasterTaxNavigationDrawer = "MasterTaxNavigationDrawer";
    public String MasterHandymanNavigationDrawer = "MasterHandymanNavigationDrawer";
    public String MasterManPowerNavigationDrawer = "MasterManPowerNavigationDrawer";
    public String MasterGoodsTypeNavigationDrawer = "MasterGoodsTypeNavigationDrawer";
    public String MasterVehicleNavigationDrawer = "MasterVehicleNavigationDrawer";
    public String MasterPetNavigationDrawer = "MasterPetNavigationDrawer";
    public String SurveyNavigationDrawer = "SurveyNavigationDrawer";
    public String AddArticleBottomTabActivity = "AddArticleBottomTabActivity";

    /**
     * These five tab labels share the AdditionalServices prefix in both name and value, which lets
     * code group them by testing the value with startsWith.
     */
    public String AdditionalServicesAllowanceTab = "AdditionalServicesAllowanceTab";
    public String AdditionalServicesDestinationTab = "AdditionalServicesDestinationTab";
    public String AdditionalServicesGeneralTab = "AdditionalServicesGeneralTab";
    public String AdditionalServicesOriginTab = "AdditionalServicesOriginTab";
    public String AdditionalServicesRequirementsTab = "AdditionalServicesRequirementsTab";
    /**
     * This label starts with a lowercase letter, unlike its neighbours. Matching on it is
     * case-sensitive with String.equals, so the casing must be kept exactly.
     */
    public String bottomAddSellingCost = "bottomAddSellingCost";

    /**
     * Labels in this block name fragments, and each value equals its field name. The one exception
     * is ModeSelectActivity a few lines down.
     */
    public String AddArticleFragment = "AddArticleFragment";
    public String ArticleFragment = "ArticleFragment";
    public String AddArticleSettings = "AddArticleSettings";
    public String CheckListFragment = "CheckListFragment";
    public String CustomerInfoFragment = "CustomerInfoFragment";
    public String EstimateEntryFragment = "EstimateEntryFragment";
    public String GoodsTypeFragment = "GoodsTypeFragment";
    public String HandymanTypeFragment = "HandymanTypeFragment";
    public String ItemsFragment = "ItemsFragment";
    /**
     * The field says Activity but its value says Fragment. Any code keyed on the text
     * ModeSelectFragment and code keyed on this field refer to the same label.
     */
    public String ModeSelectActivity = "ModeSelectFragment";
    public String PackingTypeFragment = "PackingTypeFragment";
    public String PersonalInfoFragment = "PersonalInfoFragment";
    public String PetTypeFragment = "PetTypeFragment";
    public String RoomTypeFragment = "RoomTypeFragment";
    public String SynchronizeSettingsFragment = "SynchronizeSettingsFragment";
    public String VehicleTypeFragment = "VehicleTypeFragment";
    public String WizardStep1Fragment = "WizardStep1Fragment";
    public String ConfigurationSettingsFragment = "ConfigurationSettingsFragment";

    /**
     * These two labels pair the sign-up and login flows with a Submit suffix, separate from the
     * plain Submit label at the top, so each submit path can be told apart by value.
     */
    public String SignUpSubmit = "SignUpSubmit";
    public String LoginSubmit = "LoginSubmit";

    public String SummaryActivity = "SummaryActivity";
    public String CustomerSummary = "CustomerSummary";
    public String SurveySummary = "SurveySummary";
    public String addActivity = "addActivity";

    /**
     * The three survey search labels split search into text, status and date variants that differ
     * only in their last word.
     */
    public String SearchSurveyByText = "SearchSurveyByText";
    public String SearchSurveyByStatus = "SearchSurveyByStatus";
    public String SearchSurveyByDate = "SearchSurveyByDate";

    public String addHeader = "addHeader";


    /**
     * Each chk field holds a value beginning with checkBox rather than chk. Code comparing against
     * the literal must use the longer checkBox form.
     */
    public String chkAsperActual = "checkBoxAsPerActual";
    public String chkIsFlat = "checkBoxIsFlat";
    public String chkIsExclude = "checkBoxIsExclude";
    public String chkIsIndividualArticle = "checkBoxIsIndividual";
    public String chkIsHeader = "checkBoxIsHeader";

    /**
     * Dialog buttons and the terms screen's next, back and save controls each get their own label,
     * so one screen's buttons do not share text.
     */
    public String cancelDialogButton = "cancelDialogButton";
    public String retryDialogButton = "retryDialogButton";
    public String termsNext = "termsNext";
    public String termsBack = "termsBack";
    public String termsSave = "termsSave";

    /**
     * The mail-template screen has separate labels for its save action and its mail-type choice.
     */
    public String MailTemplateSaveButton = "MailTemplateSaveButton";
    public String MailTemplateMailTypeButton = "MailTemplateMailTypeButton";

    /**
     * This survey block mixes type selectors, a military flag, save and back controls under survey
     * prefixes. Casing varies, for example surveysave against surveyLevelSave, and values match
     * the field names exactly.
     */
    public String surveyMilitaryType = "surveyMilitaryType";
    public String surveyLevelAssociateType = "surveyLevelAssociateType";
    public String surveyLevelProductType = "surveyLevelProductType";
    public String surveyLevelServiceType = "surveyLevelServiceType";
    public String surveyLevelEnquiryType = "surveyLevelEnquiryType";
    public String surveyLevelCheckAdditionalAddress = "surveyLevelCheckAdditionalAddress";
    public String surveyIsMilitary = "surveyIsMilitary";
    public String surveyLevelGoodsType = "surveyLevelGoodsType";
    public String surveydbadapter = "surveydbadapter";
    public String surveyLevelSave = "surveyLevelSave";
    public String surveysave = "surveysave";
    public String surveyback = "surveyback";
    /**
     * Synchronise and Google Drive backup, restore and auto-backup controls are kept as separate
     * constants. The Google Drive labels share a GoogleDrive prefix in their values.
     */
    public String SyncronizeSettingsButton = "SyncronizeSettingsButton";
    public String SurveySynchronise = "SurveySynchronise";
    public String GoogleDriveButtonBackup = "GoogleDriveButtonBackup";
    public String GoogleDriveButtonRestore = "GoogleDriveButtonRestore";
    public String GoogleDriveSaveAutoBackup = "GoogleDriveSaveAutoBackup";

    /**
     * Master-item controls use two prefixes: lowercase masterItem for buttons and menu entries,
     * and MasterItemList for list actions. Comparisons must respect that difference.
     */
    public String masterItemAddArticleButton = "masterItemAddArticleButton";
    public String masterItemDeleteButton = "masterItemDeleteButton";
    public String masterItemAddSingleItemButton = "masterItemAddSingleItemButton";
    public String masterItemViewItemListButton = "masterItemViewItemListButton";
    public String masterItemCancelButton = "masterItemCancelButton";
    public String masterItemSearchButton = "masterItemSearchButton";
    public String masterItemSelectLbhButton = "masterItemSelectLbhButton";
    public String masterItemMenuImportExcel = "masterItemMenuImportExcel";
    public String masterItemMenuExportExcel = "masterItemMenuExportExcel";
    public String MasterItemListAddButton = "MasterItemListAddButton";
    public String MasterItemListDeleteButton = "MasterItemListDeleteButton";
    public String MasterItemListImportButton = "MasterItemListImportButton";

    /**
     * Room-type labels all start with masterRoomType. The value masterRoomTypeupdateList differs
     * from masterRoomTypeUpdateItemList by case and wording, so the two remain distinct strings.
     */
    public String masterRoomTypeSelectAllItemList = "masterRoomTypeSelectAllItemList";
    public String masterRoomTypeUpdateItemList = "masterRoomTypeUpdateItemList";
    public String masterRoomTypeViewItemList = "masterRoomTypeViewItemList";
    public String masterRoomTypeAddButton = "masterRoomTypeAddButton";
    public String masterRoomTypeupdateList = "masterRoomTypeupdateList";
    public String masterRoomTypeDeleteButton = "masterRoomTypeDeleteButton";
    public String masterRoomTypeGoodsTypeButton = "masterRoomTypeGoodsTypeButton";

    /**
     * The checklist master screen has three labels: add, delete and update list.
     */
    public String masterChecklistAddButton = "masterChecklistAddButton";
    public String masterChecklistDeleteButton = "masterChecklistDeleteButton";
    public String masterChecklistUpdateList = "masterChecklistUpdateList";

    /**
     * The value of generalSettingsUpdateUser starts with an uppercase G, while its three siblings
     * keep a lowercase g in both name and value.
     */
    public String generalSettingsUpdateUser = "GeneralSettingsUpdateUser";
    public String generalSettingsEditCity = "generalSettingsEditCity";
    public String generalSettingsEditCountry = "generalSettingsEditCountry";
    public String generalSettingsProfilePicUser = "generalSettingsProfilePicUser";

    /**
     * Packing-material and packing-type actions share one masterPackingMaterial prefix here. A
     * separate masterpackingType block follows with lowercase p.
     */
    public String masterPackingMaterialAddPackingMaterialButton = "masterPackingMaterialAddPackingMaterialButton";
    public String masterPackingMaterialUpdatePackingMaterial = "masterPackingMaterialUpdatePackingMaterial";
    public String masterPackingMaterialDeletePackingMaterialButton = "masterPackingMaterialDeletePackingMaterialButton";
    public String masterPackingMaterialDeletePackingType = "masterPackingMaterialDeletePackingType";
    public String masterPackingMaterialAddPackingTypeButton = "masterPackingMaterialAddPackingTypeButton";
    public String masterPackingMaterialPackingType = "masterPackingMaterialPackingType";
    public String masterPackingMaterialUpdaterPackingType = "masterPackingMaterialUpdaterPackingType";
    public String masterPackingMaterialViewPackingMaterial = "masterPackingMaterialViewPackingMaterial";

    /**
     * The masterpacking prefix is lowercase after master, unlike the block above, so the two
     * groups cannot be matched with a single prefix test.
     */
    public String masterpackingTypeAddButton = "masterpackingTypeAddButton";
    public String masterpackingTypeUpdateList = "masterpackingTypeUpdateList";
    public String masterpackingTypeDeleteButton = "masterpackingTypeDeleteButton";
    public String masterpackingPackingTypeButton = "masterpackingPackingTypeButton";

    /**
     * The manpower, handyman, goods, pet and vehicle master blocks each hold exactly three labels:
     * add, update and delete.
     */
    public String masterAddManpowerButton = "masterAddManpowerButton";
    public String masterupdateManpowerButton = "masterupdateManpowerButton";
    public String masterdeleteManpowerButton = "masterdeleteManpowerButton";

    public String masterAddHandymanType = "masterAddHandymanType";
    public String masterUpdateHandymanType = "masterUpdateHandymanType";
    public String masterDeleteHandymanType = "masterDeleteHandymanType";

    public String masterAddGoodsType = "masterAddGoodsType";
    public String masterUpdateGoodsType = "masterUpdateGoodsType";
    public String masterDeleteGoodsType = "masterDeleteGoodsType";

    public String masterAddPetType = "masterAddPetType";
    public String masterUpdatePetType = "masterUpdatePetType";
    public String masterDeletePetType = "masterDeletePetType";

    public String masterAddVehicleType = "masterAddVehicleType";
    public String masterUpdateVehicleType = "masterUpdateVehicleType";
    public String masterDeleteVehicleType = "masterDeleteVehicleType";


    /**
     * Survey add-article controls, tax checkbox states and the tax-and-insurance button are
     * grouped here. The checked and unchecked tax labels are distinct values, so each state can be
     * recorded separately.
     */
    public String surveyAddArticleUpdateButton = "surveyAddArticleUpdateButton";
    public String surveyAddArticleCancleButton = "surveyAddArticleCancleButton";
    public String surveyAddArticleAddButton = "surveyAddArticleAddButton";
    public String surveyAddArticleImageButton = "surveyAddArticleImageButton";
    public String surveyAddArticleArticleMeasurmentButton = "surveyAddArticleArticleMeasurmentButton";
    public String checkBoxTaxUnchecked = "checkBoxTaxUnchecked";
    public String checkBoxTaxChecked = "checkBoxTaxChecked";
    public String taxAndInsuranceButton = "taxAndInsuranceButton";

    /**
     * These labels cover deleting, sorting and viewing articles, pets and vehicles in the
     * view-items and add-items tabs, plus volume plus, minus and transport controls.
     */
    public String surveyDeleteArticle = "surveyDeleteArticle";
    public String surveyViewArticleSortArticle = "surveyViewArticleSortArticle";
    public String surveyViewArticleInItemsTab = "surveyViewArticleInItemsTab";
    public String surveyViewPetInItemsTab = "surveyViewPetInItemsTab";
    public String surveyViewVehicleInItemsTab = "surveyViewVehicleInItemsTab";
    public String surveyAddArticleInAddItemTab = "surveyAddArticleInAddItemTab";
    public String surveyAddPetInAddItemTab = "surveyAddPetInAddItemTab";
    public String surveyAddVehicleInAddItemTab = "surveyAddVehicleInAddItemTab";
    public String surveyViewArticleAdjustVolumePlusButton = "surveyViewArticleAdjustVolumePlusButton";
    public String surveyViewArticleAdjustVolumeMinusButton = "surveyViewArticleAdjustVolumeMinusButton";
    public String surveyViewArticleAdjustVolumeTransportSpinner = "surveyViewArticleAdjustVolumeTransportSpinner";

    /**
     * Tab and fragment names for adding and viewing items sit beside vehicle and pet add, update,
     * delete and camera controls. Each has its own value.
     */
    public String surveyAddItemTab = "surveyAddItemTab";
    public String surveyViewItemTab = "surveyViewItemTab";
    public String ViewItemFragment = "ViewItemFragment";
    public String AddItemFragment = "AddItemFragment";
    public String surveyAddVehicleCancelButton = "surveyAddVehicleCancelButton";
    public String surveyAddVehicleAddButton = "surveyAddVehicleAddButton";
    public String surveyAddVehicleUpdateButton = "surveyAddVehicleUpdateButton";
    public String surveyDeleteVehicle = "surveyDeleteVehicle";
    public String surveyAddVehicleCameraButton = "surveyAddVehicleCameraButton";
    public String surveyAddPetCancelButton = "surveyAddPetCancelButton";
    public String surveyAddPetAddButton = "surveyAddPetAddButton";
    public String surveyAddPetUpdateButton = "surveyAddPetUpdateButton";
    public String surveyAddPetKennelMeasurmentButton = "surveyAddPetKennelMeasurmentButton";
    public String surveyAddPetCameraButton = "surveyAddPetCameraButton";
    public String AddVehicleFragment = "AddVehicleFragment";
    public String AddPetFragment = "AddPetFragment";
    public String surveyDeletePet = "surveyDeletePet";
    /**
     * The home button and cost-and-insurance labels close the survey item block.
     */
    public String MasterSurveyHomeButton = "MasterSurveyHomeButton";
    public String QuotationCostAndInsurance = "QuotationCostAndInsurance";

    /**
     * The quotation view has one label per include checkbox plus edit, mail and back buttons. The
     * ViewQuotationCb prefix marks the checkbox values.
     */
    public String ViewQuotationGrossDetails = "ViewQuotationGrossDetails";
    public String butttonTermsAndCondition = "butttonTermsAndCondition";
    public String butttonAddressingContent = "butttonAddressingContent";
    public String checkBoxInsurance = "checkBoxInsurance";
    public String ViewQuotation = "ViewQuotation";
    public String ViewQuotationCbIncludeVolume = "ViewQuotationCbIncludeVolume";
    public String ViewQuotationCbIncludeMoveDetails = "ViewQuotationCbIncludeMoveDetails";
    public String ViewQuotationCbIncludeShipmentType = "ViewQuotationCbIncludeShipmentType";
    public String ViewQuotationCbIsDetail = "ViewQuotationCbIsDetail";
    public String ViewQuotationCbIncludeShipDetails = "ViewQuotationCbIncludeShipDetails";
    public String ViewQuotationCbDetailInsurance = "ViewQuotationCbDetailInsurance";
    public String ViewQuotationEditButton = "ViewQuotationEditButton";
    public String ViewQuotationSendMail = "ViewQuotationSendMail";
    public String ViewQuotationBackButton = "ViewQuotationBackButton";
    /**
     * The licence-activation button is placed under the quotation labels but names a PersonalInfo
     * control, and the value keeps that PersonalInfo prefix.
     */
    public String PersonalInfoActivateLicenceCodeButton = "PersonalInfoActivateLicenceCodeButton";


    public String autoGenerateActivity = "autoGenerateActivity";

    /**
     * The verification screen and its back control share the UserVerification prefix.
     */
    public String UserVerificationActivity = "UserVerificationActivity";
    public String UserVerificationBack = "UserVerificationBack";

    /**
     * The survey details and additional services tabs use a lowercase survey prefix, unlike the
     * uppercase tab labels near the top.
     */
    public String surveyDetailsTab = "surveyDetailsTab";
    public String surveyAdditionalServicesTab = "surveyAdditionalServicesTab";

    /**
     * The three payment buttons differ only in their final word: Individual, Corporate or Agent.
     */
    public String paymentButtonIndividual = "paymentButtonIndividual";
    public String paymentButtonCorporate = "paymentButtonCorporate";
    public String paymentButtonAgent = "paymentButtonAgent";


    /**
     * surveyLevelReschedule and RescheduleSurvey are separate values, so code keyed on one never
     * matches the other.
     */
    public String surveyLevelReschedule = "surveyLevelReschedule";

    public String RescheduleSurvey = "RescheduleSurvey";
    public String PetFragment = "PetFragment";
    public String VehicleFragment = "VehicleFragment";


    /**
     * The configuration screen's estimate flag and save button come first, then one label per
     * default or include option.
     */
    public String ConfigurationEstimateAvailable = "ConfigurationEstimateAvailable";
    public String ConfigurationSaveButton = "ConfigurationSaveButton";

    public String ConfigurationDefaultRoomType = "ConfigurationDefaultRoomType";
    public String ConfigurationDefaultPackingType = "ConfigurationDefaultPackingType";
    public String ConfigurationDefaultTransport = "ConfigurationDefaultTransport";
    public String ConfigurationDefaultVolume = "ConfigurationDefaultVolume";
    public String ConfigurationDefaultWeight = "ConfigurationDefaultWeight";
    public String ConfigurationDefaultLBHUnit = "ConfigurationDefaultLBHUnit";
    public String ConfigurationIncludeVolume = "ConfigurationIncludeVolume";
    /**
     * The value ends in InCustomerSummary, which is longer than the field name. Code using the
     * literal must include Customer.
     */
    public String ConfigurationIncludeVolumeInSummary = "ConfigurationIncludeVolumeInCustomerSummary";
    public String ConfigurationOldSummaryFormats = "ConfigurationOldSummaryFormats";
    public String ConfigurationDefaultItemSortingOption = "ConfigurationDefaultItemSortingOption";
    public String ConfigurationDefaultAddArticlePage = "ConfigurationDefaultAddArticlePage";
    public String ConfigurationChooseFooterImage = "ConfigurationChooseFooterImage";
    public String ConfigurationChooseHeaderImage = "ConfigurationChooseHeaderImage";


    /*Survey status*/
    public String ViewAllSurvey = "ViewAllSurvey";
    /**
     * The field is named SurveyListActivity but holds HomeActivity.
     */
    public String SurveyListActivity = "HomeActivity";
    /**
     * The filter menu and list fragment labels are written without spaces around the equals sign.
     * The resulting constants are the same kind as the others.
     */
    public String SurveyMenuFilter="SurveyMenuFilter";
    public String SurveyListFragment="SurveyListFragment";


    /*add article from room*/
    public String roomWiseAddArticleActionBarAddButton = "roomWiseAddArticleActionBarAddButton";
    /**
     * Room-wise add-article controls: the action bar add button, room, packing and transport
     * spinners, camera and LBH buttons.
     */
    public String roomWiseRoomSpinner = "roomWiseRoomSpinner";
    public String roomWisePackingSpinner = "roomWisePackingSpinner";
    public String roomWiseCameraButton = "roomWiseCameraButton";
    public String roomWiseLBHButton = "roomWiseLBHButton";
    public String roomWiseTransPortSpinner = "roomWiseTransPortSpinner";

    /**
     * Separate add and edit labels let room-wise item changes be told apart by value.
     */
    public String roomWiseAddItem = "roomWiseAddItem";
    public String roomWiseEditItem = "roomWiseEditItem";

    /**
     * This one label covers the back press in the bottom-tab action bar.
     */
    public String bottomTabActionBarBackPressed = "bottomTabActionBarBackPressed";

    /**
     * These four values name survey-level actions. Each value equals its field name.
     */
    public String Quotation = "Quotation";
    public String RejectSurvey = "RejectSurvey";
    public String DeleteSurvey = "DeleteSurvey";
    public String MakeCall = "MakeCall";

    /**
     * The manpower and packing-material fragment labels sit apart from the fragment block near the
     * top but follow the same name-equals-value pattern.
     */
    public String ManPowerFragment = "ManPowerFragment";
    public String PackingMaterialFragment = "PackingMaterialFragment";

    /**
     * These are three short single-word labels for location, album and mail template.
     */
    public String Location = "Location";
    public String Album = "Album";
    public String MailTemplate = "MailTemplate";

    /**
     * Summary screen controls each have one label: signature, volume toggle, image choice, mail,
     * PDF, ZIP, back and the no-article case.
     */
    public String SummaryCustomerSignature = "SummaryCustomerSignature";
    public String SummaryIncludeVolume = "SummaryIncludeVolume";
    public String SummaryChooseImage = "SummaryChooseImage";
    public String SummaryMailToCustomer = "SummaryMailToCustomer";
    public String SummarySendMailButton = "SummarySendMailButton";
    public String SummarySaveAsPdf = "SummarySaveAsPdf";
    public String SummarySaveAsZip = "SummarySaveAsZip";
    public String SummaryBackBtton = "SummaryBackBtton";
    public String SummaryNoArticle = "SummaryNoArticle";
    /**
     * Both sort values differ from their field names. SummarySortByRoom holds
     * SummarySortArticlesByRoomType, and SummarySortByPackingType holds
     * SummaryArticlesByPackingType, which has no Sort in it.
     */
    public String SummarySortByRoom = "SummarySortArticlesByRoomType";
    public String SummarySortByPackingType = "SummaryArticlesByPackingType";

    /**
     * The field name says Activity, but the value is SurveyTabActivity.
     */
    public String SurveyActivity = "SurveyTabActivity";
    public String OpenOrCloseNavigationDrawer = "OpenOrCloseNavigationDrawer";

    public String ExportToExcel = "ExportToExcel";
    /**
     * The field is ImportExcel but its value reverses the words to ExcelImport.
     */
    public String ImportExcel = "ExcelImport";
    public String GoogleDriveBackUp = "GoogleDriveBackUp";
    public String GoogleDrivebackupActivity = "GoogleDrivebackupActivity";

    /**
     * The fetch-by-id label and the three feedback buttons use the same no-space style as the
     * filter labels.
     */
    public String FetchByID="FetchByID";
    public String FeedbackNotNowButton="FeedbackNotNowButton";
    public String FeedbackSubmitButton="FeedbackSubmitButton";
    public String FeedbackRateUsOnPlayStoreButton="FeedbackRateUsOnPlayStoreButton";

    /**
     * The feedback fragment label and one label per rating choice let each of the four ratings be
     * matched by exact text.
     */
    public String FeedbackFragment="FeedbackFragment";
    public String FeedbackAverageRadioButton="FeedbackAverageRadioButton";
    public String FeedbackGoodRadioButton="FeedbackGoodRadioButton";
    public String FeedbackPoorRadioButton="FeedbackPoorRadioButton";
    public String FeedbackExcellentRadioButton="FeedbackExcellentRadioButton";

    /**
     * The home filter's reset and apply buttons are the last two constants in the interface.
     */
    public String HomeFilterResetButton="HomeFilterResetButton";
    public String HomeFilterApplyButton="HomeFilterApplyButton";

}

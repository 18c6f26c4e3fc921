/*
 * Updates a card through kinghhCardService.update in one multipart request that carries the text
 * fields, the logo image and any slide images together. update asks createEntity for the body and
 * posts it only when one comes back. createEntity writes every detail field, sending empty strings
 * for missing values, and adds file parts only for files that exist on disk. A parsed state of 0
 * from the response counts as success.
 */
package com.obtedor.xcard.http.api.card;

import android.content.Context;
import android.util.Log;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.CardSlideModel;
import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;
import com.ralbera.middleware.util.StringUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.TreeMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class UpdateCardNewAPI extends MyBaseHttpRestApi {
    private static UpdateCardNewAPI mInstance = null;

    /**
     * Lazily creates the shared instance on the first call with a non-null context; the public
     * constructor still allows separate instances.
     */
    public static UpdateCardNewAPI getInstance(Context context) {
        if (mInstance == null && context != null) {
            mInstance = new UpdateCardNewAPI(context);
        }
        return mInstance;
    }

    public UpdateCardNewAPI(Context context) {
        super(context);
    }

    /**
     * Same service method as UpdateCardAPI; only the body format differs.
     */
    protected String getMethod() {
        return "kinghhCardService.update";
    }

    /**
     * Returns false without any request when the model is null or the multipart body could not be
     * built; otherwise the URL carries no parameters and everything goes in the body.
     */
    public boolean update(CardModel model) {
        boolean bRet = false;

        if(model != null) {
            MultipartEntity entity = createEntity(model);
            if(entity != null) {
                TreeMap<String, String> params = new TreeMap<String, String>();

                if (params != null) {
                    String url = createUrl(params);
                    if (url != null) {
                        JSONObject json = post(url, entity);
                        if (json != null) {
                            int nRet = ParseState.parseState(json);
                            if (nRet == 0) {
                                bRet = true;
                            }
                        }
                    }
                }
            }
        }
        return bRet;
    }

    /**
     * Every detail.* part is always present, so a null or empty value is sent as an empty string
     * and the server sees the field blank rather than absent. Only the two ids are conditional,
     * and they must be positive. Any exception while adding parts drops the whole entity, and null
     * is returned.
     */
    protected MultipartEntity createEntity(CardModel model) {
        MultipartEntity entity = null;

        if(model == null) {
            entity = null;
        } else {
            entity = new MultipartEntity();

            if(entity == null) {
                entity = null;
            } else {
                try {
                    if(model.mId > 0) {
                        entity.addPart("card.cardId", new StringBody(Integer.toString(model.mId)));
                    }
                    if(model.mTemplateId > 0) {
                        entity.addPart("card.templateId", new StringBody(Integer.toString(model.mTemplateId)));
                    }
                    // The name, title, company, country, province, city, address and department
                    // parts set UTF-8 explicitly; the email, zip, phone, fax, qq, msn, web and
                    // col1 parts use the StringBody constructor without a charset.
                    if (model.mName != null && model.mName.length() > 0) {
                        entity.addPart("detail.name", new StringBody(model.mName, Charset.forName("UTF-8")));
                    } else {
                        entity.addPart("detail.name", new StringBody("", Charset.forName("UTF-8")));
                    }
                    if (model.mTitle != null && model.mTitle.length() > 0) {
                        entity.addPart("detail.jobTitle", new StringBody(model.mTitle, Charset.forName("UTF-8")));
                    } else {
                        entity.addPart("detail.jobTitle", new StringBody("", Charset.forName("UTF-8")));
                    }
                    // A list is sent only when it holds at least one entry; an empty list is sent
                    // as an empty string, the same as null.
                    if (model.mEmailList != null && model.mEmailList.size() > 0) {
                        entity.addPart("detail.email", new StringBody(StringUtil.transformListToString(model.mEmailList)));
                    } else {
                        entity.addPart("detail.email", new StringBody(""));
                    }
                    if (model.mCompany != null && model.mCompany.length() > 0) {
                        entity.addPart("detail.companyName", new StringBody(model.mCompany, Charset.forName("UTF-8")));
                    } else {
                        entity.addPart("detail.companyName", new StringBody("", Charset.forName("UTF-8")));
                    }
                    if (model.mCountry != null && model.mCountry.length() > 0) {
                        entity.addPart("detail.country", new StringBody(model.mCountry, Charset.forName("UTF-8")));
                    } else {
                        entity.addPart("detail.country", new StringBody("", Charset.forName("UTF-8")));
                    }
                    if (model.mProvince != null && model.mProvince.length() > 0) {
                        entity.addPart("detail.province", new StringBody(model.mProvince, Charset.forName("UTF-8")));
                    } else {
                        entity.addPart("detail.province", new StringBody("", Charset.forName("UTF-8")));
                    }
                    if (model.mCity != null && model.mCity.length() > 0) {
                        entity.addPart("detail.city", new StringBody(model.mCity, Charset.forName("UTF-8")));
                    } else {
                        entity.addPart("detail.city", new StringBody("", Charset.forName("UTF-8")));
                    }
                    if (model.mDetailAddress != null && model.mDetailAddress.length() > 0) {
                        entity.addPart("detail.address", new StringBody(model.mDetailAddress, Charset.forName("UTF-8")));
                    } else {
                        entity.addPart("detail.address", new StringBody("", Charset.forName("UTF-8")));
                    }
                    if(model.mZipCode != null && model.mZipCode.length() > 0) {
                        entity.addPart("detail.zipcode", new StringBody(model.mZipCode));
                    } else {
                        entity.addPart("detail.zipcode", new StringBody(""));
                    }
                    if (model.mTelephoneList != null && model.mTelephoneList.size() > 0) {
                        entity.addPart("detail.telephone", new StringBody(StringUtil.transformListToString(model.mTelephoneList)));
                    } else {
                        entity.addPart("detail.telephone", new StringBody(""));
                    }
                    if (model.mMoblieList != null && model.mMoblieList.size() > 0) {
                        entity.addPart("detail.mobilephone", new StringBody(StringUtil.transformListToString(model.mMoblieList)));
                    } else {
                        entity.addPart("detail.mobilephone", new StringBody(""));
                    }
                    if (model.mFaxList != null && model.mFaxList.size() > 0) {
                        entity.addPart("detail.fax", new StringBody(StringUtil.transformListToString(model.mFaxList)));
                    } else {
                        entity.addPart("detail.fax", new StringBody(""));
                    }
                    if (model.mQQ != null && model.mQQ.length() > 0) {
                        entity.addPart("detail.qq", new StringBody(model.mQQ));
                    } else {
                        entity.addPart("detail.qq", new StringBody(""));
                    }
                    if (model.mMSN != null && model.mMSN.length() > 0) {
                        entity.addPart("detail.msn", new StringBody(model.mMSN));
                    } else {
                        entity.addPart("detail.msn", new StringBody(""));
                    }
                    if (model.mWebPage != null && model.mWebPage.length() > 0) {
                        entity.addPart("detail.web", new StringBody(model.mWebPage));
                    } else {
                        entity.addPart("detail.web", new StringBody(""));
                    }
                    if (model.mCoEmailList != null && model.mCoEmailList.size() > 0) {
                        entity.addPart("detail.col1", new StringBody(StringUtil.transformListToString(model.mCoEmailList)));
                    } else {
                        entity.addPart("detail.col1", new StringBody(""));
                    }
                    // The department is trimmed only for this check, so a value of only whitespace
                    // is sent as empty while a padded value is sent untrimmed.
                    if (model.mDepartment != null && model.mDepartment.trim().length() > 0) {
                        entity.addPart("detail.col2", new StringBody(model.mDepartment, Charset.forName("UTF-8")));
                    } else {
                        entity.addPart("detail.col2", new StringBody("", Charset.forName("UTF-8")));
                    }
                    // The logo part is added only when the path passes isNotNull and the file
                    // exists; otherwise the request has no logoImage part at all.
                    if (isNotNull(model.mLogo)) {
                        File logoFile = new File(model.mLogo);
                        if (logoFile.exists()) {
                            entity.addPart("logoImage", new FileBody(logoFile));
                        }
                    }
                    // nCount advances only for slides whose file exists, so the indices stay
                    // contiguous: with slide files A present, B missing and C present, A becomes
                    // cardLinkImages[0] and C becomes cardLinkImages[1], each paired with
                    // cardLinks[n].few.
                    if (model.mSlideList != null) {
                        int nCount = 0;
                        for (CardSlideModel slideModel : model.mSlideList) {
                            // A null slide or a slide with a null mUrl throws here, and the catch
                            // turns that into a null entity, so update returns false without
                            // sending.
                            File slideFile = new File(slideModel.mUrl);
                            if (slideFile.exists()) {
                                String index = "[" + nCount++ + "]";
                                entity.addPart("cardLinkImages" + index, new FileBody(slideFile));
                                // The few value is the slide's own mIndex, not the compacted index
                                // in brackets, so gaps in mIndex are kept.
                                entity.addPart("cardLinks" + index + ".few", new StringBody(String.valueOf(slideModel.mIndex)));
                            }
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    entity = null;
                    Log.e("XCard Project", "create multiypart entity fail");
                }
            }
        }
        return entity;
    }

}

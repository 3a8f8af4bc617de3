package com.meltatec.NPC

import com.meltatec.NPC.base.BaseObserver
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.common.CommonVar
import com.meltatec.NPC.utils.LanguageUtils
import com.meltatec.NPC.utils.SPStaticUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.DateHelper
import java.util.Locale

class InfraTest : AppTest() {
    @Test
    fun tokenExpiry() {
        val now = System.currentTimeMillis()
        assertTrue(DateHelper.isTokenExpired(now / 1000 + 30, true))
        assertFalse(DateHelper.isTokenExpired(now / 1000 + 600, true))
        assertTrue(DateHelper.isTokenExpired(0, false))
        SPStaticUtils.put(CommonVar.EXPIRES_TIME, now + 600_000)
        assertFalse(DateHelper.isTokenExpired(0, false))
    }

    @Test
    fun failedRequestCarriesTheServerMessage() {
        var failure: String? = null
        var completed = false
        AppConfig.getInstance().repository.checkToken("zh", "nope").subscribe(object : BaseObserver<Any>() {
            override fun onFailure(errorMsg: String?) {
                failure = errorMsg
            }

            override fun onComplete() {
                completed = true
            }
        })
        assertTrue(failure!!.contains("invalid_token"))
        assertTrue(completed)
    }

    @Test
    fun languageChoice() {
        Locale.setDefault(Locale.CHINA)
        assertEquals("zh", LanguageUtils.getLanguage(app))
        LanguageUtils.saveLanguage(app, 1)
        assertTrue(LanguageUtils.isLanguageSet(app, 1))
        assertEquals("en", LanguageUtils.getLanguage(app))
        LanguageUtils.applyLanguage(app, 1)
        assertEquals("en", app.resources.configuration.locales[0].language)
    }
}

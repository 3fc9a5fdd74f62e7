/*
 * Covers the community feed, support tickets, profile sync and the about text through the view
 * model. Each result is checked both in the view model's state and by asking the backend directly
 * with the account's token. Backend-side changes such as an admin reply or a direct profile save
 * are followed by the matching load call, which brings them into state.
 */
package com.example.viewmodel

import com.example.data.CommunityPostRequest
import com.example.data.ProfileSubjectDto
import com.example.data.ProfileSyncRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Community, tickets, profile and about, through the view model against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SocialJobsTest {
    private val standIn = StandIn()

    @After
    fun stop() = standIn.stop()

    @Test
    fun communityPostThenLikeAndUnlike() {
        // A second account posts first, so the feed holds a post that is not by the signed-in
        // user, and the like checks use that post.
        val other = standIn.stub.addAccount("09350000002", "مینا", "1234")
        server { standIn.api.postCommunity(CommunityPostRequest(token = other, body = "سلام به همه")) }
        val (vm, token) = standIn.signedIn()

        // The blank post is expected to be dropped. After the real post the feed holds exactly two
        // entries, newest first, the order in which the backend lists posts.
        vm.sendCommunityPost("   ")
        vm.sendCommunityPost("امروز سه ساعت خواندم")
        vm.await { it.communityPosts.size == 2 && !it.communitySending }
        assertEquals(listOf("امروز سه ساعت خواندم", "سلام به همه"), vm.uiState.value.communityPosts.map { it.getContent() })

        val id = vm.uiState.value.communityPosts.first { it.getContent() == "سلام به همه" }.getStringId()
        // Reads the post as the signed-in token sees it, so liked_by_me refers to this account.
        fun onServer() = server { standIn.api.community(token) }.allPosts.first { it.getStringId() == id }
        // Each like request toggles on the backend. The first adds this account's like (count 1)
        // and the second removes it (count 0).
        vm.togglePostLike(id)
        awaitThat { onServer().run { getLikedByMe() && getLikeCount() == 1 } }
        vm.togglePostLike(id)
        awaitThat { onServer().run { !getLikedByMe() && getLikeCount() == 0 } }
        // The view model's own copy of the post must end up unliked as well, not just the
        // server's.
        vm.await { s -> s.communityPosts.first { it.getStringId() == id }.run { !getLikedByMe() && getLikeCount() == 0 } }
    }

    @Test
    fun ticketCreatedThenAnsweredAndReplied() {
        val (vm, token) = standIn.signedIn()
        vm.sendTicket("ثبت مطالعه", "مطالعه‌ی دیروز ثبت نشد")
        vm.await { it.tickets.size == 1 }
        vm.sendTicket("تم تیره", "رنگ‌ها کم‌رنگ است")
        vm.await { it.tickets.size == 2 }
        val id = vm.uiState.value.tickets.first { it.subject == "ثبت مطالعه" }.id
        // The answer is written on the backend, and loadTickets below is what brings it into the
        // view model.
        standIn.stub.adminReply(id, "بررسی شد")

        vm.loadTickets()
        vm.await { s -> s.tickets.first { it.id == id }.replies.orEmpty().isNotEmpty() }
        // As with posts, the blank reply is expected to send nothing, so the ticket ends with two
        // replies: the admin's and "ممنون".
        vm.replyTicket(id, " ") {}
        vm.replyTicket(id, "ممنون") {}
        vm.await { s -> !s.ticketReplySending && s.tickets.first { it.id == id }.replies.orEmpty().size == 2 }

        val replies = server { standIn.api.myTickets(token) }.allTickets.first { it.id == id }.replies!!
        // The replies come back oldest first, and isFromAdmin tells the backend's answer from the
        // user's own.
        assertEquals(listOf("بررسی شد" to true, "ممنون" to false), replies.map { it.body to it.isFromAdmin() })
    }

    @Test
    fun profileIsSavedToTheServerAndLoadedBack() {
        val (vm, token) = standIn.signedIn()
        val subjects = listOf(ProfileSubjectDto("ریاضی", 4.0), ProfileSubjectDto("زیست", 3.0))
        // Going by the checks below, the arguments are grade, school, goal, subjects and targets,
        // and a finished save is expected to end with the toast text.
        vm.saveProfileSync("دوازدهم", "البرز", "پزشکی", subjects, listOf("۲۰ ساعت مطالعه در هفته", "خواب ۸ ساعت"))
        vm.await { !it.profileSyncing && it.toastMessage == "ذخیره شد" }

        val saved = server { standIn.api.profileGet(token) }.profile!!
        assertEquals(listOf("دوازدهم", "البرز", "پزشکی"), listOf(saved.grade, saved.school, saved.goal))
        assertEquals(listOf("ریاضی", "زیست"), saved.subjects!!.map { it.displayTitle })
        // 1200 minutes is 20 hours, the figure written in the first target.
        assertEquals(1200, vm.weeklyTargetMinutes())

        // This direct save sends only a goal. The backend keeps stored fields it is not sent, so
        // the reload brings in the new goal with the earlier targets intact.
        server { standIn.api.profileSave(ProfileSyncRequest(token = token, goal = "دندان‌پزشکی")) }
        vm.loadProfileSync()
        vm.await { it.profileGoal == "دندان‌پزشکی" }
        assertEquals(listOf("۲۰ ساعت مطالعه در هفته", "خواب ۸ ساعت"), vm.uiState.value.profileTargets)
    }

    @Test
    fun aboutTextComesFromTheServer() {
        val (vm, _) = standIn.signedIn()
        vm.loadAbout()
        vm.await { it.aboutText != null && !it.aboutLoading }
        assertTrue(vm.uiState.value.aboutText!!.startsWith("همراه مطالعه و تمرکز"))
        // The about response lists three feature pairs, and the view model is expected to keep all
        // of them in aboutPayload.feats.
        assertEquals(3, vm.uiState.value.aboutPayload!!.feats!!.size)
    }
}

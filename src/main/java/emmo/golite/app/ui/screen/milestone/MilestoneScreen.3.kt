package emmo.golite.app.ui.screen.milestone

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import emmo.golite.app.R
import emmo.golite.app.entity.db.MilestoneRecord
import emmo.golite.app.ui.theme.colorGLOrange3
import emmo.golite.app.view.BottomActionButton
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.SectionTitle

// Title bar, then either the pulsing empty state or the grouped milestone list,
// with the "new goal" button pinned to the bottom.
@Composable
fun MilestoneScreenContent(
  controller: NavHostController,
  data: List<MilestoneListItem>,
  onAddClick: () -> Unit,
  onRecordClick: (MilestoneRecord) -> Unit,
  onRecordAction: (MilestoneRecord) -> Unit
) {
  Box(
    modifier = Modifier.fillMaxSize()
  ) {
    Column(
      modifier = Modifier
          .fillMaxSize()
          .statusBarsPadding()
    ) {
      GLTitleBar(
        title = stringResource(R.string.milestone_stage_goal),
        onBack = { controller.popBackStack() }
      )
      
      if (data.isEmpty()) {
        val infiniteTransition = rememberInfiniteTransition(label = "emptyAnim")
        // Pulses the empty-state icon linearly from 1.0 to 1.15 over 600 ms and back again, a 1.2
        // s cycle. The transition exists only while this branch is composed.
        val scale by infiniteTransition.animateFloat(
          initialValue = 1f,
          targetValue = 1.15f, // 放大倍数
          animationSpec = infiniteRepeatable(
            animation = tween(
              durationMillis = 600,
              easing = { t -> t },
            ),
            repeatMode = RepeatMode.Reverse
          ),
          label = "scale"
        )
        Box(modifier = Modifier.fillMaxSize()) {
          Column(
            modifier = Modifier
                .offset(y=(-80).dp)
                .align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
          ) {
            GLResImage(
              res= R.mipmap.ic_fire_progress_2,
              modifier = Modifier
                  .size(80.dp)
                  .graphicsLayer{
                    scaleX = scale
                    scaleY = scale
                  }
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
              text = stringResource(R.string.milestone_no_goal),
              color = colorGLOrange3,
              fontSize = 15.sp,
              fontWeight = FontWeight.W600,
              lineHeight = 19.sp,
              textAlign = TextAlign.Center
            )
          }
        }
      } else {
        LazyColumn(
          contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
          modifier = Modifier.fillMaxSize()
        ) {
          item { Spacer(modifier = Modifier.height(8.dp)) }
          
          data.forEach { item ->
            item(key = "header_${item.state}") {
              // This when has no else branch, so a new MilestoneState value needs its own title
              // here.
              val text = when (item.state) {
                MilestoneState.ONGOING -> stringResource(R.string.milestone_in_progress)
                MilestoneState.UPCOMING -> stringResource(R.string.milestone_not_started)
                MilestoneState.COMPLETED -> stringResource(R.string.milestone_completed)
              }
              SectionTitle(text)
            }
            
            val list = item.list
            // Record uuids share the key space with the headers and must be unique across all
            // groups.
            items(
              count = list.size,
              key = { index -> list[index].uuid }
            ) { index ->
              MilestoneListItem(
                list,
                item,
                index,
                onClick = onRecordClick,
                onDelete = onRecordAction)
            }
            
            item { Spacer(modifier = Modifier.height(16.dp)) }
          }
          
          // Room at the end so the last entries are not hidden behind the bottom button
          item { Spacer(modifier = Modifier.height(120.dp)) }
        }
        Box(
          modifier = Modifier
              .fillMaxWidth()
              .padding(bottom = 30.dp)
              .navigationBarsPadding()
        ) {
          BottomActionButton(
            img =  R.mipmap.ic_home_record,
            btn = stringResource(R.string.milestone_new_goal),
            modifier = Modifier.align(Alignment.BottomCenter),
            btnWidth= 80.dp,
            onClick = onAddClick)
        }
      }
    }
    // This is the last child of the outer Box, so it is drawn above both the empty state and the
    // list.
    BottomActionButton(
      img =  R.mipmap.ic_home_record,
      btn = stringResource(R.string.milestone_new_goal),
      modifier = Modifier
          .align(Alignment.BottomCenter)
          .padding(bottom = 30.dp)
          .navigationBarsPadding(),
      btnWidth= 90.dp,
      onClick = onAddClick)
  }
}
